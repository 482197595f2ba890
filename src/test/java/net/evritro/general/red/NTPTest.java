/*
 * Asks a local NTP server for the time and passes if it is within 5000 ms of the system clock in
 * either direction.
 */
package net.evritro.general.red;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Servidor NTP: chronyd en 127.0.0.1 (lo inicia .ci/run, ver README)
public class NTPTest {

    @Test
    public void fechaHoraDelServidor() throws Exception {
        long diferencia = NTP.obtenerFechaHora("127.0.0.1").getTime() - System.currentTimeMillis();
        assertTrue("diferencia de " + diferencia + " ms", Math.abs(diferencia) < 5000);
    }
}
