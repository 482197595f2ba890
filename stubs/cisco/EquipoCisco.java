/*
 * EQUIPO DE SUSTITUCION (stand-in) de un dispositivo Cisco IOS: no es un equipo real, solo sirve
 * a las pruebas y al ejemplo. Escucha en 127.0.0.1: Telnet en el puerto 23 (socket TCP plano, sin
 * opciones) y SSH en el puerto 22 (Apache MINA SSHD), con un unico usuario (privilegio 15, o 1 con
 * definirPrivilegioUsuario) y una linea de comandos minima: show privilege, disable, enable,
 * show running-config (paginada con --More--) y exit.
 */
package cisco;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class EquipoCisco {

    public static final String NOMBRE_HOST = "R1";

    static final int LINEAS_PAGINA = 10;

    static final String MORE = " --More-- ";

    private final String usuario;

    private final String clave;

    private volatile int privilegioUsuario = 15; // lo cambia la prueba, lo leen los hilos de sesion

    private ServerSocket servidorTelnet;

    private SshServer servidorSsh;

    /**
     * *
     * 
     * @code: public EquipoCisco(String usuario, String clave)
     * @comment: Equipo de sustitucion con un usuario de privilegio 15
     * @param: usuario: Nombre de usuario
     * @param: clave: Contrasenia de login y de enable
     */
    public EquipoCisco(String usuario, String clave) {
        this.usuario = usuario;
        this.clave = clave;
    }

    /**
     * *
     * 
     * @code: public void iniciar() throws IOException
     * @comment: Escuchar Telnet (puerto 23) y SSH (puerto 22) en 127.0.0.1
     * @return: void
     */
    public void iniciar() throws IOException {
        servidorTelnet = new ServerSocket(23, 50, InetAddress.getLoopbackAddress());
        hilo(() -> {
            try {
                while (true) {
                    Socket socket = servidorTelnet.accept();
                    hilo(() -> atenderTelnet(socket));
                }
            }
            catch (IOException e) {
                // servidor detenido
            }
        });

        servidorSsh = SshServer.setUpDefaultServer();
        servidorSsh.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        servidorSsh.setPort(22);
        servidorSsh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        servidorSsh.setPasswordAuthenticator((u, c, sesion) -> usuario.equals(u) && clave.equals(c));
        servidorSsh.setShellFactory(canal -> new ConsolaSsh());
        servidorSsh.start();
    }

    /**
     * *
     * 
     * @code: public void definirPrivilegioUsuario(int privilegio)
     * @comment: Privilegio con el que entra el usuario: 15 (R1#) o 1 (R1>, luego enable)
     * @param: privilegio: 15 o 1
     * @return: void
     */
    public void definirPrivilegioUsuario(int privilegio) {
        this.privilegioUsuario = privilegio;
    }

    /**
     * *
     * 
     * @code: public void detener() throws IOException
     * @comment: Dejar de escuchar Telnet y SSH
     * @return: void
     */
    public void detener() throws IOException {
        servidorTelnet.close();
        servidorSsh.stop(true);
    }

    private void atenderTelnet(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = lector(s.getInputStream());
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
            enviar(out, "\r\nUser Access Verification\r\n\r\nUsername: ");
            String u = in.readLine();
            enviar(out, "Password: ");
            // A failed login closes the connection after one try, whereas IOS prompts for Username
            // again, up to three attempts.
            if (usuario.equals(u) && clave.equals(in.readLine())) {
                enviar(out, "\r\n");
                consola(in, out);
            }
            else {
                enviar(out, "\r\n% Login invalid\r\n");
            }
        }
        catch (IOException e) {
            // sesion cerrada por el cliente
        }
    }

    // Linea de comandos comun a Telnet y SSH, en el modo que da el privilegio del usuario
    private void consola(BufferedReader in, Writer out) throws IOException {
        boolean privilegiado = privilegioUsuario == 15;
        while (true) {
            enviar(out, NOMBRE_HOST + (privilegiado ? "#" : ">"));
            String linea = in.readLine();
            String comando = linea == null ? "exit" : linea.trim();
            if (comando.equals("exit")) {
                return;
            }
            enviar(out, "\r\n");
            switch (comando) {
                case "show privilege":
                    enviar(out, "Current privilege level is " + (privilegiado ? 15 : 1) + "\r\n");
                    break;
                case "disable":
                    privilegiado = false;
                    break;
                case "enable":
                    enviar(out, "Password: ");
                    boolean correcta = clave.equals(in.readLine());
                    privilegiado |= correcta;
                    enviar(out, correcta ? "\r\n" : "\r\n% Access denied\r\n\r\n");
                    break;
                // This stub answers show running-config at any privilege, while IOS accepts it
                // only in privileged EXEC mode by default.
                case "show running-config":
                    mostrarConfiguracion(in, out);
                    break;
                default:
                    enviar(out, "% Invalid input detected at '^' marker.\r\n\r\n");
            }
        }
    }

    // Configuracion propia, paginada: tras " --More-- " sigue con la linea del cliente (espacio)
    // y borra la marca con retrocesos, como IOS
    private void mostrarConfiguracion(BufferedReader in, Writer out) throws IOException {
        List<String> lineas = new ArrayList<>(Arrays.asList("Building configuration...", "",
                "Current configuration", "!", "hostname " + NOMBRE_HOST, "!",
                "username " + usuario + " privilege " + privilegioUsuario, "!"));
        for (int i = 0; i < 4; i++) {
            lineas.addAll(Arrays.asList("interface GigabitEthernet0/" + i, " no ip address", " shutdown", "!"));
        }
        lineas.addAll(Arrays.asList("line vty 0 4", " login local", " transport input telnet ssh", "!", "end"));

        String retroceso = MORE.replaceAll(".", "\b");
        String borrado = retroceso + MORE.replaceAll(".", " ") + retroceso;
        for (int i = 0; i < lineas.size(); i++) {
            if (i > 0 && i % LINEAS_PAGINA == 0) {
                enviar(out, MORE);
                // Here any full line, even an empty one, continues with a whole page and a line
                // end is required; IOS reacts to a single key, Space for a page and Return for one
                // line.
                if (in.readLine() == null) {
                    return;
                }
                enviar(out, borrado);
            }
            enviar(out, lineas.get(i) + "\r\n");
        }
    }

    private class ConsolaSsh implements Command {

        private InputStream entrada;

        private OutputStream salida;

        private ExitCallback alSalir;

        public void setInputStream(InputStream in) {
            entrada = in;
        }

        public void setOutputStream(OutputStream out) {
            salida = out;
        }

        public void setErrorStream(OutputStream err) {
        }

        public void setExitCallback(ExitCallback callback) {
            alSalir = callback;
        }

        public void start(ChannelSession canal, Environment entorno) {
            hilo(() -> {
                try {
                    consola(lector(entrada), new OutputStreamWriter(salida, StandardCharsets.US_ASCII));
                }
                catch (IOException e) {
                    // sesion cerrada por el cliente
                }
                alSalir.onExit(0);
            });
        }

        public void destroy(ChannelSession canal) {
        }
    }

    private static BufferedReader lector(InputStream in) {
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
    }

    private static void enviar(Writer out, String texto) throws IOException {
        out.write(texto);
        out.flush();
    }

    private static void hilo(Runnable tarea) {
        Thread t = new Thread(tarea);
        t.setDaemon(true);
        t.start();
    }

    /**
     * *
     * 
     * @code: public static void main(String[] args) throws Exception
     * @comment: Iniciar el equipo de sustitucion hasta que se detenga el proceso
     * @param: args: usuario clave
     */
    public static void main(String[] args) throws Exception {
        new EquipoCisco(args[0], args[1]).iniciar();
        System.out.println("Equipo " + NOMBRE_HOST + " de sustitucion: Telnet 23 y SSH 22 en 127.0.0.1");
        Thread.currentThread().join();
    }
}
