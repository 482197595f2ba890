/*
 * Drives a Cisco command line over Telnet by extending the commons-net TelnetClient. The expected
 * order is conectar (optional ping, socket, 10 s read timeout, reader and writer), then autenticar
 * (login, prompt detection, enable), then any mix of escribir and leerHasta, and finally
 * desconectar. leerHasta is the single reader for every step: it consumes characters until a
 * pattern or prompt character appears, answering "--More--" pages on the way, and returns null on
 * timeout, end of data or error. The prompt field is shared state: autenticar, enable and disable
 * change it, and leerHasta stops on its last character.
 */
package net.evritro.general.red;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;

import net.evritro.general.ErrorAutenticacion;
import net.evritro.general.ErrorNoSeObtuvoPrompt;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Clase para conexiones TELNET a dispositivos CISCO
 */

public class Cisco extends TelnetClient {

    /**
     * Limit on characters above 255 that repeat the previous one; because read() returning -1
     * becomes 65535, this is what ends a read after the stream closes.
     */
    static final int MAX_NO_DATA = 15;

    static final int TIMEOUT_TELNET = 30000;

    // timer para lectura de datos
    static final int MAX_TIMER_RECEIVE_DATA = 45000;

    /**
     * Reset to zero at the start of every leerHasta call, so the limit applies per read, not per
     * session.
     */
    private int contNoData = 0;

    private String hostname;

    private String username;

    private String passwd;

    /**
     * Only its last character matters to leerHasta; autenticar, enable and disable switch it
     * between ">" and "#".
     */
    private String prompt = ">";

    /**
     * Text received after the password up to the first prompt character, kept for
     * obtenerLineaPrompt.
     */
    private String lineaPromptLogin;

    private BufferedReader in; // Leer desde el telnet

    private PrintStream out; // Escribir hacia el telnet

    private boolean imprimirTelnet = false; // Imprime el BUFFER de caracteres

    // leidos por el telnet

    private volatile boolean continuar = true; // Continuar leyendo del telnet true/false

    private boolean probarPing = true; // Validar llegada a la ip con prueba de ping
    private boolean imprimirStackEnExcepcion = false; // Imprime Stack en las

    // excepciones

    private boolean autenticado = false; // Estado de autenticacion

    /**
     * Milliseconds handed to setDefaultTimeout in both constructors, before any connection is
     * opened; conectar later sets a fixed 10 s socket timeout.
     */
    private int timeout;

    // COnstructor 1
    public Cisco(String host, int timeOut) {
        // Without a user or password, autenticar fails until definirUsername and definirPasswd are
        // called.
        hostname = host;
        this.timeout = timeOut;
        this.setDefaultTimeout(this.timeout);

    }

    /**
     * *
     * 
     * @code: public Cisco(String host, String user, String pwd, int timeOut)
     * @comment: Constructor Cisco(String, String, String, int)
     * @param: host: Direccion IP o nombre de host user: Nombre de usuario
     * @param: pwd: Contrasenia
     * @param: timeOut: Timeout milisegundos
     */
    public Cisco(String host, String user, String pwd, int timeOut) {
        hostname = host;
        username = user;
        passwd = pwd;

        this.timeout = timeOut;
        this.setDefaultTimeout(this.timeout);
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

    /**
     * *
     * 
     * @code: public boolean sePermiteImprimirTelnet()
     * @comment: Funcion que determina si el BUFFER del equipo se imprime en consola
     * @return: boolean: true/false
     */
    public boolean sePermiteImprimirTelnet() {
        return this.imprimirTelnet;
    }

    /**
     * *
     * 
     * @code: public void permitirImprimirTelnet(boolean imprimirTelnetB)
     * @comment: Funcion para definir si el BUFFER del equipo se imprime en consola
     * @param: imprimirTelnetB: true/false
     * @return: void
     * 
     */
    public void permitirImprimirTelnet(boolean imprimirTelnetB) {
        this.imprimirTelnet = imprimirTelnetB;
    }

    /**
     * *
     * 
     * @code: public void conectar() throws IOException, ErrorAutenticacion
     * @comment: Funcion que establece la conexion con el dispositivo
     * @param: throws ErrorAutenticacion: Envia la exepcion del tipo de errores de
     * autenticaion: @param: throws IOException: Enviar el error de conexion entre
     * dispositivo e IP
     */
    public void conectar() throws IOException, ErrorAutenticacion {

        // Probar con PING
        if (probarPing && !General.hostEsAlcanzable(this.hostname)) {
            // With ping testing on, an unreachable host fails here before any socket is opened;
            // habilitarPruebaPing(false) skips the check for hosts that do not answer it.
            throw new IOException("[ " + hostname + " ] El host no es alcanzable a nivel de red ...");
        }

        // Conectar el socket al host
        this.connect(this.hostname);

        // Definir timeout del socket
        this.setSoTimeout(10000);

        // Crear los conectores a la entrada y salida
        in = new BufferedReader(new InputStreamReader(this.getInputStream()));
        // Both streams are created only here, so escribir and leerHasta need conectar to have run
        // first.
        out = new PrintStream(this.getOutputStream());
    }

    /**
     * *
     * 
     * @code: public void autenticar() throws ErrorAutenticacion, Exception
     * @comment: Autenticar sobre el equipo.
     * @throws: ErrorAutenticacion, Exception
     * @return: void
     */
    public void autenticar() throws ErrorAutenticacion, Exception {

        // autenticar needs conectar first and both credentials set; a missing one fails before
        // anything is sent.
        if (username == null) {
            throw (new Exception("No ha especificado un nombre de usuario"));
        }

        if (passwd == null) {
            throw (new Exception("No ha especificado una contrasenia"));
        }

        // Esperar el PROMPT de Username para el login
        leerHasta("Username:", false);
        escribir(username);

        // Esperar el PROMPT de password para el login
        leerHasta(":", false);
        // The password goes out as soon as any ':' arrives, since the wait above returns at the
        // first colon.
        escribir(passwd);

        // With "#" as the prompt, the next read stops at the first '#' or '>', covering both
        // prompt forms, and the "%" pattern also ends it on an error line.
        this.setPrompt("#");

        String resultadoLogin = leerHasta("%", true);
        if (resultadoLogin != null) {
            // A '%' in the reply counts as a rejected login; a reply that reached a prompt without
            // one goes on to mode detection.
            if (resultadoLogin.contains("%")) {
                throw new ErrorAutenticacion(username, passwd);
            }
        }
        else {
            // When the read failed or timed out, one more read for '#' is attempted before
            // reporting that no prompt was obtained.
            leerHasta("#", false);
            throw new ErrorNoSeObtuvoPrompt();
        }

        lineaPromptLogin = resultadoLogin;
        // The login line decides the mode: for example "Router>" ends in '>', so the prompt
        // becomes ">" and enable below sends "enable"; a line ending in '#' makes enable do
        // nothing.
        this.setPrompt(resultadoLogin.endsWith(">") ? ">" : "#");
        // The login password is reused as the enable password.
        enable(passwd);
        autenticado = true;
    }

    /**
     * *
     * 
     * @code: public boolean esUsuarioAdministrativo()
     * @comment: Funcion para identificar si un usuario es administrador o
     * operador.
     * @param: void
     * @return: boolean
     */
    public boolean esUsuarioAdministrativo() {
        // Any "15" anywhere in the text read back up to the current prompt counts as administrator
        // level; a failed read (null) gives false.
        this.escribir("show privilege");
        String privilegio = this.leerHasta(this.getPrompt(), false);

        // Si contiene el valor "15" entonces es un usuario administrador ...
        if (privilegio != null && privilegio.contains("15")) {
            return true;
        }

        return false;
    }

    /**
     * *
     * 
     * @code: public String leerHasta(String patron, boolean detenerSiContienePrompt)
     * @comment: Leer lo que el dispositivo termina enviando
     * @param: patron: Cadena de texto que se espera que exista para desconectar la
     * secion del equipo
     * @param: detenerSiContienePrompt: true/false: Establece si existe una cadena de
     * texto que identifique al prompt (Ejm Switch>)
     * @return: String: Retorna el texto devuelto por el equipo luego de la funcion
     */
    public String leerHasta(String patron, boolean detenerSiContienePrompt) {
        // The daemon timer clears continuar after 45 s, which the loop sees only after its next
        // character arrives; the finally block cancels the timer on every exit.
        Timer t = new Timer(true);
        try {

            // Timer para el timeout (recibir datos del equipo)
            TimerTask temporizador = new TimerTask() {
                public void run() {
                    continuar = false;
                }
            };
            // programar el timmer
            t.schedule(temporizador, MAX_TIMER_RECEIVE_DATA);

            contNoData = 0; // contador de caracteres sin datos

            // obtener el ultimo caracter del patron
            char ultimoCaracter = patron.charAt(patron.length() - 1);
            // An empty pattern or prompt makes charAt(-1) throw, which the catch turns into a null
            // result.
            char ultimoCaracterPrompt = this.prompt.charAt(prompt.length() - 1);

            // leer los caracteres desde el equipo
            StringBuffer sb = new StringBuffer();

            // continuar is reset only after this first read; read() returns -1 at end of stream,
            // and the char cast turns that into 65535.
            char ch = (char) in.read();
            char caracterAnterior;
            continuar = true;

            do {
                if (imprimirTelnet) {
                    System.out.print(ch);
                }

                caracterAnterior = ch; // almacenar el caracter anterior leido

                sb.append(ch);

                // Mientras exista "More" se solicita al equipo seguir leyendo
                // datos
                if (ch == '-' && sb.toString().length() >= 8 && sb.toString().substring(sb.toString().length() - 8, sb.toString().length()).equals(
                        "--More--")) {
                    // A page ending in "--More--" is answered with a space and newline so the
                    // device sends the next page.
                    out.println(" ");
                    out.flush();
                }

                // devolver el contenido del buffer al encuentra el ultimo
                // caracter del patron indicado
                // y el texto del contenido de sb ya contenga el patron
                if ((ch == ultimoCaracter) && (sb.toString().endsWith(patron))) {
                    // The cheap last-character test runs before endsWith; with the pattern
                    // "Username:" the full comparison only happens when a ':' arrives.
                    t.cancel(); // detener Timer
                    String tmpStr = sb.toString();
                    // The Java escape is a literal backspace character, so this removes backspaces
                    // rather than acting as a regex word boundary.
                    tmpStr = tmpStr.replaceAll("\b", "");
                    tmpStr = tmpStr.replaceAll("--More--", "");
                    return tmpStr;
                }

                // devolver el contenido del buffer al encontrar el caracter mas
                // significativo (ultimo)
                // del PROMPT, o el '>' del modo usuario
                if ((detenerSiContienePrompt) && (ch == ultimoCaracterPrompt || ch == '>')) {
                    // With detenerSiContienePrompt set, the first prompt character or any '>' ends
                    // the read wherever it appears, even inside command output.
                    t.cancel(); // detener Timer
                    String tmpStr = sb.toString();
                    tmpStr = tmpStr.replaceAll("\b", "");
                    tmpStr = tmpStr.replaceAll("--More--", "");
                    return tmpStr;
                }

                ch = (char) in.read();

                // verificacion de CARACTERES NO VALIDOS a partir del ascii 255
                if (ch > 255 && ch == caracterAnterior) {
                    // Counts, without ever resetting, each character above 255 that equals the
                    // previous one; at end of stream every read gives 65535, so fifteen reads
                    // after the first -1 end the loop.
                    contNoData++;
                }

                if (contNoData >= MAX_NO_DATA) {
                    t.cancel();
                    continuar = false;
                }

            }
            while ((continuar) && (ch > 0));

            // Reached when the timer, the no-data limit or a received NUL character (ch == 0)
            // stops the loop without a match.
            return null;
        }
        catch (Exception e) {
            if (this.imprimirStackEnExcepcion) {
                e.printStackTrace();
            }
            // Any exception, I/O error or empty pattern alike, yields null just like a timeout, so
            // callers cannot tell the causes apart.
            return null;
        }
        finally {
            t.cancel();
        }
    }

    /**
     * *
     * 
     * @code: public void escribir(String valor)
     * @comment: Escribir en el dispositivo el COMANDO mandato
     * @param: valor: COMANDO a enviar
     * @return: void
     */
    public void escribir(String valor) {
        try {
            // println ends the command with the platform line separator; before conectar, out is
            // null and the resulting exception is swallowed.
            out.println(valor);
            out.flush();

            if (imprimirTelnet) {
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
     * @code: public boolean enable(String password)
     * @comment: Funcion para modo administrativo sobre el equipo
     * @param: password: Contrasenia
     * @return: boolean: true/false
     */
    public boolean enable(String password) {
        // Only acts when the prompt is not "#"; it returns true once a ':' was seen and the
        // password sent, whatever the device answers afterwards.
        if (!this.getPrompt().equals("#")) {
            this.escribir("enable");
            System.out.println("Enable");
            String resp = this.leerHasta(":", false);
            if (resp != null) {
                this.escribir(password);
                this.setPrompt("#");
                this.leerHasta(this.getPrompt(), false);
                return true;
            }
        }
        return false;
    }

    /**
     * *
     * 
     * @code: public void disable()
     * @comment: Deshabilitar el modo de supervisor o administrador tras la respuesta
     * del equipo
     * @return: void
     */
    public void disable() {
        // Returns to user mode only from "#", then waits for the '>' prompt and ignores the text
        // read.
        if (this.getPrompt().equals("#")) {
            this.escribir("disable");
            this.setPrompt(">");
            this.leerHasta(this.getPrompt(), false);
        }
    }

    /**
     * *
     * 
     * @code: public void desconectar() throws IOException
     * @comment: Desconectar el dispositivo
     * @return: void
     */
    public void desconectar() throws IOException {
        this.disconnect();
        // The flag is cleared only after disconnect succeeds; if disconnect throws, autenticado
        // stays true.
        this.autenticado = false;
    }

    /**
     * *
     * 
     * @code: public boolean estaAutenticado()
     * @comment: Determinar si ha sido autenticado o no contra el equipo
     * @return: boolean: true/false
     */
    public boolean estaAutenticado() {
        return this.autenticado;
    }

    /**
     * *
     * 
     * @code: public void setPrompt(String prompt)
     * @comment: Definir el PROMPT del equipo
     * @param: prompt: PROMPT (Switch>)
     * @return: void
     */
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * *
     * 
     * @code: public String getPrompt()
     * @comment: Obtener el PROMPT
     * @return: String: PROMPT
     */
    public String getPrompt() {
        return prompt;
    }

    /**
     * *
     * 
     * @code: public String obtenerLineaPrompt()
     * @comment: Obtener la linea del PROMPT
     * @return: String: Linea del PROMPT
     */
    public String obtenerLineaPrompt() {
        return this.lineaPromptLogin;
    }

    /**
     * *
     * 
     * @code: public String eliminarPromptUltimaLinea(String config)
     * @comment: Eliminar PROMPT desde el final de linea
     * @param: config: PROMPT completo
     * @return: String
     */
    public String eliminarPromptUltimaLinea(String config) {
        // Drops the last line unless it is "end": "a\nR1#" becomes "a", while text whose last line
        // is "end" is kept whole. Text without a newline is returned unchanged.
        int indiceEnter = config.lastIndexOf("\n");
        if (indiceEnter >= 0) {
            try {
                // This substring starts with the newline itself, which trim removes before the
                // comparison.
                String ultimaLinea = config.substring(indiceEnter, config.length());
                if (!(ultimaLinea.trim().equals("end"))) {
                    config = config.substring(0, indiceEnter);
                }
            }
            catch (Exception e) {
                if (this.imprimirStackEnExcepcion) {
                    e.printStackTrace();
                }
            }
        }
        return config;

    }

    /**
     * *
     * 
     * @code: public String obtenerUsername()
     * @comment: Obtener el USERNAME
     * @return: String
     */
    public String obtenerUsername() {
        return username;
    }

    /**
     * *
     * 
     * @code: public void definirUsername(String usernameS)
     * @comment: Definir el USUARIO
     * @param: usernameS: Nombre de usuario
     * @return: void
     */
    public void definirUsername(String usernameS) {
        this.username = usernameS;
    }

    /**
     * *
     * 
     * @code: public String obtenerPasswd()
     * @comment: Obtener PASSWORD o contrasenia
     * @return: String
     */
    public String obtenerPasswd() {
        return passwd;
    }

    /**
     * *
     * 
     * @code: public void definirPasswd(String passwdS)
     * @comment: Definir PASSWORD o contrasenia
     * @param: passwdS: PASSWORD o contrasenia
     * @return: void
     */
    public void definirPasswd(String passwdS) {
        this.passwd = passwdS;
    }

}
