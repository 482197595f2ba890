/*
 * JUnit tests for General's reachability check on loopback and a reserved .invalid name, and its
 * subnet membership check.
 */
package net.evritro.general.red;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeneralTest {

    @Test
    public void hostAlcanzable() {
        assertTrue(General.hostEsAlcanzable("127.0.0.1"));
        assertFalse(General.hostEsAlcanzable("equipo.invalid"));
    }

    @Test
    public void ipEnSubred() {
        // The padded arguments expect surrounding whitespace to be ignored.
        assertTrue(General.ipPerteneceASubred(" 192.168.1.0", "255.255.255.0 ", " 192.168.1.20 "));
        assertFalse(General.ipPerteneceASubred("192.168.1.0", "255.255.255.0", "192.168.2.20"));
    }
}
