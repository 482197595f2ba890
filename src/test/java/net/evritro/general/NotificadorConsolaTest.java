/*
 * Checks that NotificadorConsola.imprimir writes each message as one whole line while eight
 * threads call it at once, by capturing System.out in a buffer and reading the lines back.
 */
package net.evritro.general;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class NotificadorConsolaTest {

    @Test
    public void unaLineaCompletaPorMensajeDesdeVariosHilos() throws Exception {
        NotificadorConsola notificador = new NotificadorConsola();
        Set<String> esperados = new HashSet<>();
        List<Thread> hilos = new ArrayList<>();
        PrintStream consola = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // Autoflush stream over a byte buffer, installed before any thread starts so every call
        // lands in it.
        System.setOut(new PrintStream(salida, true));
        try {
            for (int h = 0; h < 8; h++) {
                // 200 x characters make each message long enough that an unsynchronized write
                // could be split by another thread's output.
                String mensaje = "hilo " + h + " " + String.join("", Collections.nCopies(200, "x"));
                esperados.add(mensaje);
                Thread hilo = new Thread(() -> {
                    for (int i = 0; i < 50; i++) {
                        notificador.imprimir(mensaje);
                    }
                });
                hilos.add(hilo);
                hilo.start();
            }
            for (Thread hilo : hilos) {
                hilo.join();
            }
        }
        finally {
            // Restored in finally so a failed join does not leave later tests writing into the
            // buffer.
            System.setOut(consola);
        }
        List<String> lineas = Arrays.asList(salida.toString().split(System.lineSeparator()));
        // 8 threads times 50 calls gives 400 lines; a torn or merged line changes the count or
        // adds a line missing from esperados.
        assertEquals(400, lineas.size());
        assertEquals(esperados, new HashSet<>(lineas));
    }
}
