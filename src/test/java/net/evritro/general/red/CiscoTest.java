/*
 * Integration tests of Cisco over Telnet and CiscoSsh against one EquipoCisco started once for the
 * class and stopped once at the end. Every Telnet test goes connect, authenticate, work,
 * disconnect through sesionTelnet. The device's privilege is state shared by all tests, so the
 * test that lowers it restores 15 in finally. Tests cover both constructors, login failures, paged
 * output, disable and enable, and an SSH command followed by a read that ends on its timer.
 */
package net.evritro.general.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jcraft.jsch.JSchException;

import cisco.EquipoCisco;
import net.evritro.general.ErrorAutenticacion;

// J1 a J4 contra el equipo Cisco de sustitucion (stubs/): Telnet 23 y SSH 22 en 127.0.0.1
public class CiscoTest {

    /**
     * Static because BeforeClass and AfterClass methods are static and must share it; it binds
     * ports 23 and 22, so only one instance can listen at a time.
     */
    private static EquipoCisco equipo;

    @BeforeClass
    public static void iniciarEquipo() throws IOException {
        equipo = new EquipoCisco("admin", "clave");
        equipo.iniciar();
    }

    @AfterClass
    public static void detenerEquipo() throws IOException {
        equipo.detener();
    }

    private static Cisco sesionTelnet() throws Exception {
        Cisco cisco = new Cisco("127.0.0.1", "admin", "clave", 5000);
        cisco.conectar();
        cisco.autenticar();
        return cisco;
    }

    @Test
    public void loginYLogoutConCadaConstructor() throws Exception {
        Cisco cisco = sesionTelnet();
        assertTrue(cisco.estaAutenticado());
        // After autenticar the last line read is the privileged prompt R1#, with the login prompts
        // no longer in it.
        assertTrue(cisco.obtenerLineaPrompt().endsWith("R1#"));
        assertFalse(cisco.obtenerLineaPrompt().contains("Username:"));
        cisco.desconectar();
        assertFalse(cisco.estaAutenticado());

        // This constructor leaves user and password unset, so definirUsername and definirPasswd
        // must run before autenticar.
        Cisco otro = new Cisco("127.0.0.1", 5000);
        otro.definirUsername("admin");
        otro.definirPasswd("clave");
        otro.conectar();
        otro.autenticar();
        assertTrue(otro.estaAutenticado());
        otro.desconectar();
    }

    @Test
    public void erroresDeLogin() throws Exception {
        Cisco claveErrada = new Cisco("127.0.0.1", "admin", "mala", 5000);
        claveErrada.conectar();
        assertThrows(ErrorAutenticacion.class, claveErrada::autenticar);
        claveErrada.desconectar();

        Cisco sinUsuario = new Cisco("127.0.0.1", 5000);
        sinUsuario.definirPasswd("clave");
        // Comparing getClass with Exception.class demands exactly a plain Exception, not a
        // subclass such as ErrorAutenticacion, when user or password is missing; neither call is
        // preceded by conectar.
        assertEquals(Exception.class, assertThrows(Exception.class, sinUsuario::autenticar).getClass());
        Cisco sinClave = new Cisco("127.0.0.1", "admin", null, 5000);
        assertEquals(Exception.class, assertThrows(Exception.class, sinClave::autenticar).getClass());

        // The .invalid top-level domain is reserved and never resolves, so conectar must fail with
        // an IOException.
        assertThrows(IOException.class, new Cisco("equipo.invalid", "admin", "clave", 5000)::conectar);
    }

    @Test
    public void configuracionPorPaginasSinPrompt() throws Exception {
        Cisco cisco = sesionTelnet();
        PrintStream consola = System.out;
        ByteArrayOutputStream eco = new ByteArrayOutputStream();
        System.setOut(new PrintStream(eco, true));
        // Echoes the raw Telnet traffic, both the written command and the device's pages, to
        // System.out, which is why eco holds --More-- while config does not.
        cisco.permitirImprimirTelnet(true);
        cisco.escribir("show running-config");
        String config = cisco.leerHasta(cisco.getPrompt(), false);
        System.setOut(consola);
        cisco.desconectar();

        assertTrue(eco.toString().contains("show running-config"));
        assertTrue(eco.toString().contains("--More--"));
        assertTrue(config.contains("interface GigabitEthernet0/3"));
        assertFalse(config.contains("--More--"));
        assertFalse(config.contains("\b"));
        assertTrue(config.endsWith("R1#"));

        String sinPrompt = cisco.eliminarPromptUltimaLinea(config);
        assertTrue(sinPrompt.trim().endsWith("\nend"));
        // Text that no longer ends in the prompt comes back unchanged.
        assertEquals(sinPrompt, cisco.eliminarPromptUltimaLinea(sinPrompt));
    }

    @Test
    public void privilegioConDisableYEnable() throws Exception {
        Cisco cisco = sesionTelnet();
        assertTrue(cisco.esUsuarioAdministrativo());
        cisco.disable();
        // getPrompt follows the mode, giving ">" after disable.
        assertEquals(">", cisco.getPrompt());
        assertFalse(cisco.esUsuarioAdministrativo());
        assertTrue(cisco.enable("clave"));
        assertTrue(cisco.esUsuarioAdministrativo());
        cisco.desconectar();

        // usuario que entra sin privilegio (R1>): autenticar() pasa por enable
        equipo.definirPrivilegioUsuario(1);
        try {
            Cisco operador = sesionTelnet();
            // "#" shows autenticar raised the level-1 user through enable with the login password.
            assertEquals("#", operador.getPrompt());
            assertTrue(operador.esUsuarioAdministrativo());
            operador.desconectar();
        }
        finally {
            equipo.definirPrivilegioUsuario(15);
        }
    }

    /**
     * The timeout bounds the final read, which ends only on leerHasta's own timer.
     */
    @Test(timeout = 60000)
    public void comandoPorSsh() throws Exception {
        CiscoSsh ssh = new CiscoSsh("127.0.0.1");
        assertFalse(ssh.estaConectado());
        ssh.conectar("admin", "clave");
        assertTrue(ssh.estaConectado());
        ssh.escribir("show privilege");
        assertTrue(ssh.leerHasta(ssh.obtenerPrompt(), false).contains("Current privilege level is 15"));
        // el equipo ya no envia nada: la lectura termina por el temporizador
        assertNull(ssh.leerHasta("no llega", false));
        ssh.desconectar();
        assertFalse(ssh.estaConectado());

        // A wrong password makes conectar itself fail with the JSch library's JSchException.
        assertThrows(JSchException.class, () -> new CiscoSsh("127.0.0.1").conectar("admin", "mala"));
    }
}
