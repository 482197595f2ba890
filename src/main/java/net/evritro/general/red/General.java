/*
 * Static network helpers used by both device clients: a reachability check run before connecting,
 * and a subnet-membership test built on commons-net SubnetUtils.
 */
package net.evritro.general.red;

import java.net.InetAddress;

import org.apache.commons.net.util.SubnetUtils;

public class General {

    /**
     * *
     * 
     * @code: public static boolean hostEsAlcanzable(String host)
     * @comment: Determinar si existe o es alcanzable un host de una red TCP/IP
     * @param: host: Direccion IP o DNS del host (Se resuelve la posible direccion
     * DNS en IP
     * @return: boolean: true/false
     */
    public static boolean hostEsAlcanzable(String host) {
        // Name resolution and the probe both run inside this block, so any failure, an unknown
        // host included, maps to false.
        try {

            // Obtener el host al que se desea alcanzar
            InetAddress address = InetAddress.getByName(host);

            // Verificar si es alcanzable
            boolean reachable = address.isReachable(10000);

            // isReachable waits up to 10 s, so an unreachable host delays the caller that long,
            // plus any DNS lookup.
            if (!reachable) {
                throw new Exception("No se pudo alcanzar el host...");
            }

        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * *
     * 
     * @code: public static boolean ipPerteneceASubred(String ipSubred, String
     * mascaraSubred, String ipAConsultar)
     * @comment: Determinar si una direccion IP pertenece o no a una subred
     * especificada con su respectiva mascara de subred (rango de IP de subred)
     * @param: ipSubred: Direccion IP de red o de subred
     * @param: mascaraSubred: Rango de mascara de subred
     * @param: ipAConsultar: Direccion IP que se desea validar
     * @return: boolean: true/false
     */
    public static boolean ipPerteneceASubred(String ipSubred, String mascaraSubred, String ipAConsultar) {
        // Inputs are trimmed but not null-checked; a null argument throws NullPointerException.
        ipSubred = ipSubred.trim();
        mascaraSubred = mascaraSubred.trim();

        ipAConsultar = ipAConsultar.trim();

        // obtener la informacion de la subred
        SubnetUtils.SubnetInfo subnet = new SubnetUtils(ipSubred, mascaraSubred).getInfo();

        // verificar si la ip de consulta hace parte del rango de la subred
        // obtenida
        return subnet.isInRange(ipAConsultar);
    }

}
