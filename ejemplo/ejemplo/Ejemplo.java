/*
 * Runs the library end to end from the command line: it checks the host's reachability and
 * loopback membership, opens a Telnet session with Cisco to print the running configuration and
 * switch privilege with disable and enable, sends one command over SSH with CiscoSsh, asks an NTP
 * server for the time and round-trips a string through AES. Both sessions follow the same order:
 * connect, authenticate, write a command, read up to the prompt, disconnect. The four arguments
 * are positional, so fewer than four end in ArrayIndexOutOfBoundsException before anything is
 * printed.
 */
package ejemplo;

import java.nio.charset.StandardCharsets;

import net.evritro.general.ErrorUsuarioSinPrivilegios;
import net.evritro.general.NotificadorConsola;
import net.evritro.general.cripto.AES;
import net.evritro.general.red.Cisco;
import net.evritro.general.red.CiscoSsh;
import net.evritro.general.red.General;
import net.evritro.general.red.NTP;

// Ejemplo de uso de la libreria: java ejemplo.Ejemplo host usuario clave hostNTP
public class Ejemplo {

    public static void main(String[] args) throws Exception {
        String host = args[0], usuario = args[1], clave = args[2], hostNtp = args[3];
        NotificadorConsola consola = new NotificadorConsola();

        consola.imprimir("Host " + host + " alcanzable: " + General.hostEsAlcanzable(host));
        consola.imprimir("Host en 127.0.0.0/8: " + General.ipPerteneceASubred("127.0.0.0", "255.0.0.0", host));

        // Sesion Telnet
        Cisco cisco = new Cisco(host, usuario, clave, 5000);
        cisco.conectar();
        cisco.autenticar();
        // Stops here rather than continue, since show running-config and disable below assume
        // privileged mode.
        if (!cisco.esUsuarioAdministrativo()) {
            throw new ErrorUsuarioSinPrivilegios(usuario);
        }
        cisco.escribir("show running-config");
        // leerHasta reads until the current prompt appears; eliminarPromptUltimaLinea then strips
        // that trailing prompt, so only the configuration is printed.
        consola.imprimir(cisco.eliminarPromptUltimaLinea(cisco.leerHasta(cisco.getPrompt(), false)));
        cisco.disable();
        consola.imprimir("Tras disable, administrativo: " + cisco.esUsuarioAdministrativo());
        // The login password is passed to enable, so privilege returns only where both passwords
        // are the same.
        cisco.enable(clave);
        consola.imprimir("Tras enable, administrativo: " + cisco.esUsuarioAdministrativo());
        cisco.desconectar();

        // Sesion SSH
        CiscoSsh ssh = new CiscoSsh(host);
        ssh.conectar(usuario, clave);
        ssh.escribir("show privilege");
        consola.imprimir("SSH: " + ssh.leerHasta(ssh.obtenerPrompt(), false));
        ssh.desconectar();

        consola.imprimir("Fecha y hora NTP de " + hostNtp + ": " + NTP.obtenerFechaHora(hostNtp));

        // Sixteen ASCII characters give 16 UTF-8 bytes, a 128-bit AES key; AESTest shows a 5-byte
        // key is rejected.
        byte[] claveAES = "clave-de-16-byte".getBytes(StandardCharsets.UTF_8);
        byte[] cifrado = AES.codificarAES("mensaje secreto", claveAES);
        consola.imprimir("AES: " + AES.decodificarAES(cifrado, claveAES));
    }
}
