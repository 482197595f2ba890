/*
 * Runs a Cisco command line over an SSH shell channel with JSch, which it extends. conectar
 * optionally pings, then inicializarConexion opens a password session on port 22 with host-key
 * checking off and a vt102 shell, and finally waits for the first '#'. Commands go out through
 * escribir and replies come back through leerHasta, which works like the Telnet version but uses a
 * 30 s timer that also interrupts the reading thread. It stops only on the prompt's last
 * character, and the prompt stays "#" once connected.
 */
package net.evritro.general.red;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class CiscoSsh extends JSch {

    /**
     * Upper bound in milliseconds for one leerHasta call; when it passes, the timer clears
     * continuar and interrupts the reader.
     */
    private static final int MAX_TIMER_RECEIVE_DATA = 30000;

    /**
     * Number of repeated characters above 255 (read() returning -1 gives 65535) that ends a read.
     */
    static final int MAX_NO_DATA = 15;

    private int contNoData = 0;

    private boolean imprimirBuffer = false; // Imprime el BUFFER de caracteres
                                            // leidos

    private InputStream datosDesdeServidor; // Leer desde el servidor

    private OutputStreamWriter datosHaciaServidor; // Escribir hacia el servidor

    /**
     * Volatile because the timer thread clears it while the reading thread checks it.
     */
    private volatile boolean continuar = false; // Continuar leyendo del servidor

    // true/false

    private String hostname;

    private boolean probarPing = true; // Validar llegada a la ip con prueba de ping

    private boolean imprimirStackEnExcepcion = false; // Imprime Stack en las excepciones

    private Session session; // Conexión de bajo nivel de servidor SSH.

    private static final int TIMEOUT_CONNECT = 30000; // Timeout de conexion

    /**
     * Shell channel opened by inicializarConexion; its streams back datosHaciaServidor and
     * datosDesdeServidor.
     */
    Channel canal;

    /**
     * Null until inicializarConexion sets it, so a leerHasta call before conectar fails in its
     * catch and returns null.
     */
    private String prompt;

    // constructor
    public CiscoSsh(String host) {
        this.hostname = host;
    }

    private void inicializarConexion(String usuario, String clave) throws JSchException,
            IOException {
        // Set before connecting so the initial leerHasta in conectar waits for '#'.
        this.prompt = "#";

        Properties config = new Properties();

        // Desactivar StrictHostKeyChecking
        config.put("StrictHostKeyChecking", "no");

        // Obtener una sesión desde el usuario y la contraseña
        session = getSession(usuario, hostname, 22);

        // Establecer contraseña y configuración
        session.setPassword(clave);
        // With StrictHostKeyChecking off, any host key is accepted without a known-hosts check.
        session.setConfig(config);

        // Conectar la sesión
        session.connect(TIMEOUT_CONNECT);

        // Abrir el canal
        canal = session.openChannel("shell");

        // Crear los conectores a la entrada y salida
        this.datosHaciaServidor = new OutputStreamWriter(canal.getOutputStream());
        // Streams are taken before canal.connect, so nothing the device sends right after
        // connecting is missed.
        this.datosDesdeServidor = canal.getInputStream();

        // Conectar el canal
        ((ChannelShell) canal).setPtyType("vt102");
        // The vt102 pty type is set before connecting because the pty request is sent as the
        // channel opens; session and channel each wait up to 30 s.
        canal.connect(TIMEOUT_CONNECT);
    }

    /**
     * *
     * 
     * @code: public void conectar(String usuario, String clave) throws
     * JSchException, IOException
     * @comment: Conectar
     * @param: usuario: Usuario
     * @param: clave: Clave
     * @return void
     */
    public void conectar(String usuario, String clave) throws JSchException, IOException {

        // Probar con PING
        if (probarPing && !General.hostEsAlcanzable(this.hostname)) {
            // An unreachable host fails here before any SSH traffic; habilitarPruebaPing(false)
            // skips the check.
            throw new IOException("[ " + hostname + " ] El host no es alcanzable a nivel de red ...");
        }

        // The following read consumes and discards everything up to the first '#', banner
        // included, so later reads start after the prompt.
        inicializarConexion(usuario, clave);

        // esperar el prompt inicial del equipo
        this.leerHasta(this.prompt, true);

    }

    public boolean estaConectado() {
        // Reflects only the session, not the shell channel; it is false before conectar.
        if (session != null && session.isConnected()) {
            return true;
        }
        return false;
    }

    public void desconectar() {
        // Requires conectar to have run, since session is null before it; closing the session also
        // ends its channel.
        this.session.disconnect();
    }

    /**
     * *
     * 
     * @code: public void escribir(String valor)
     * @comment: Esribir el contenido del comando
     * @param: valor: Comando
     */
    public void escribir(String valor) {
        try {
            // Commands always end with "\n" whatever the platform, and are encoded with the
            // writer's default charset.
            this.datosHaciaServidor.write(valor + "\n");
            this.datosHaciaServidor.flush();

            if (imprimirBuffer) {
                System.out.println(valor);
            }
        }
        catch (Exception e) {
            if (this.imprimirStackEnExcepcion) {
                e.printStackTrace();
            }
        }
    }

    /**
     * *
     * 
     * @code: public String leerHasta(String patron, boolean
     * detenerSiContienePrompt)
     * @comment: Leer lo que el dispositivo termina enviando
     * @param: patron: Cadena de texto que se espera que exista para desconectar la
     * secion del equipo
     * @param: detenerSiContienePrompt: true/false: Establece si existe una cadena de
     * texto que identifique al prompt (Ejm Switch>)
     * @return: String: Retorna el texto devuelto por el equipo luego de la funcion
     */
    public String leerHasta(String patron, boolean detenerSiContienePrompt) {
        Timer t = new Timer(true);
        // Captured so the timer thread can interrupt the caller and abort a read() that is waiting
        // for data; that exception path returns null.
        Thread lector = Thread.currentThread();
        try {

            // Timer para el timeout (recibir datos del equipo): interrumpe la lectura bloqueada
            TimerTask temporizador = new TimerTask() {
                public void run() {
                    continuar = false;
                    lector.interrupt();
                }
            };
            // programar el timmer
            t.schedule(temporizador, MAX_TIMER_RECEIVE_DATA);

            contNoData = 0; // contador de caracteres sin datos

            // obtener el ultimo caracter del patron
            char ultimoCaracter = patron.charAt(patron.length() - 1);
            // A null prompt (before conectar) or an empty pattern throws here and yields null
            // through the catch.
            char ultimoCaracterPrompt = this.prompt.charAt(prompt.length() - 1);

            // leer los caracteres desde el equipo
            StringBuffer sb = new StringBuffer();

            // read() returns -1 at end of stream, which the char cast turns into 65535.
            char ch = (char) this.datosDesdeServidor.read();
            char caracterAnterior;
            continuar = true;

            do {
                if (imprimirBuffer)
                    System.out.print(ch);

                caracterAnterior = ch; // almacenar el caracter anterior leido

                sb.append(ch);

                // Mientras exista "More" se solicita al equipo seguir leyendo
                // datos
                if (ch == '-'
                        && sb.toString().length() >= 8
                        && sb.toString()
                                .substring(sb.toString().length() - 8, sb.toString().length())
                                .equals("--More--")) {
                    // Pages ending in "--More--" are answered with a space and newline to request
                    // the next page.
                    this.datosHaciaServidor.write(" \n");
                    this.datosHaciaServidor.flush();
                }

                // devolver el contenido del buffer al encuentra el ultimo
                // caracter del patron indicado
                // y el texto del contenido de sb ya contenga el patron
                if ((ch == ultimoCaracter) && (sb.toString().endsWith(patron))) {
                    t.cancel(); // detener Timer
                    String tmpStr = sb.toString();
                    tmpStr = tmpStr.replaceAll("\b", "");
                    tmpStr = tmpStr.replaceAll("--More--", "");
                    return tmpStr;
                }

                // devolver el contenido del buffer al encontrar el caracter mas
                // significativo (ultimo)
                // del PROMPT
                if ((detenerSiContienePrompt) && ch == ultimoCaracterPrompt) {
                    // Unlike the Telnet reader, only the prompt's last character stops the read,
                    // with no '>' check, so any '#' in the output ends it.
                    t.cancel(); // detener Timer
                    String tmpStr = sb.toString();
                    tmpStr = tmpStr.replaceAll("\b", "");
                    tmpStr = tmpStr.replaceAll("--More--", "");
                    return tmpStr;
                }

                ch = (char) this.datosDesdeServidor.read();

                // verificacion de CARACTERES NO VALIDOS a partir del ascii 255
                if (ch > 255 && ch == caracterAnterior) {
                    // Fifteen repeats of 65535 after the stream ends stop the loop, just as in the
                    // Telnet reader.
                    contNoData++;
                }

                if (contNoData >= MAX_NO_DATA) {
                    t.cancel();
                    continuar = false;
                }

            } while ((continuar) && (ch > 0));

            // Reached on timer expiry, the no-data limit or a NUL character, without a match.
            return null;
        }
        catch (Exception e) {
            if (this.imprimirStackEnExcepcion)
                e.printStackTrace();
            // An interrupt from the timer and an I/O failure both end here with null.
            return null;
        }
        finally {
            t.cancel();
        }
    }

    public boolean sePermiteImprimirStackEnExcepcion() {
        return this.imprimirStackEnExcepcion;
    }

    public void permitirImprimirStackEnExcepcion(boolean imprimirStackEnExcepcionB) {
        this.imprimirStackEnExcepcion = imprimirStackEnExcepcionB;
    }

    /**
     * *
     * 
     * @code: public boolean sePermitePruebaPing()
     * @comment: Funcion que deteemina si se deberia hacer una validacion del HOST
     * con PRUEBA DE PING
     * @return boolean: true/false
     */
    public boolean sePermitePruebaPing() {
        return this.probarPing;
    }

    /**
     * *
     * 
     * @code: public void habilitarPruebaPing(boolean probarPingB)
     * @comment: Funcion que establece si se deberia hacer una validacion del HOST
     * con PRUEBA DE PING
     * @param: probarPingB: true/false
     * @return void
     */
    public void habilitarPruebaPing(boolean probarPingB) {
        this.probarPing = probarPingB;
    }

    public boolean sePermiteImprimirBuffer() {
        return this.imprimirBuffer;
    }

    public void permitirImprimirBuffer(boolean imprimirBufferB) {
        this.imprimirBuffer = imprimirBufferB;
    }
    
    public String obtenerPrompt(){
    	return this.prompt;
    }

}
