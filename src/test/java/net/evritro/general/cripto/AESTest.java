/*
 * Round-trips a string with non-ASCII characters through codificarAES and decodificarAES with a
 * 16-byte key, then expects failures for a different key and for a 5-byte key.
 */
package net.evritro.general.cripto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AESTest {

    private static final byte[] CLAVE = "clave-de-16-byte".getBytes(StandardCharsets.UTF_8);

    @Test
    public void codificarYDecodificar() throws Exception {
        byte[] cifrado = AES.codificarAES("contraseña del equipo", CLAVE);
        assertEquals("contraseña del equipo", AES.decodificarAES(cifrado, CLAVE));

        byte[] otraClave = "otra-clave-16-by".getBytes(StandardCharsets.UTF_8);
        // Only that some exception is thrown is checked, not its type.
        assertThrows(Exception.class, () -> AES.decodificarAES(cifrado, otraClave));
        assertThrows(Exception.class, () -> AES.codificarAES("mensaje", new byte[5]));
    }
}
