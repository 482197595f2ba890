/*
 * Fetches the current time from an NTP server over UDP with a 15 s timeout and returns the
 * server's transmit timestamp as a Date.
 */
package net.evritro.general.red;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;

public class NTP {
	public static final int DEFAULT_TIMEOUT = 15000;
	
	public static Date obtenerFechaHora(String host) throws IOException{
		NTPUDPClient clienteNTP = new NTPUDPClient();
		TimeInfo info;
		Date hoy;

		clienteNTP.setDefaultTimeout(DEFAULT_TIMEOUT);
		InetAddress ntpServer = InetAddress.getByName(host); //indicar el host (Servidor NTP)
		try{
			// The client is closed even when the request fails; lookup and request errors, a
			// timeout included, reach the caller as IOException.
			info = clienteNTP.getTime(ntpServer);
		} finally{
			clienteNTP.close();
		}

		NtpV3Packet mensaje = info.getMessage();
		TimeStamp horaServidor = mensaje.getTransmitTimeStamp();
		// The transmit timestamp is used as-is, with no correction for network delay.
		hoy = horaServidor.getDate();
		
		return hoy;
	}
}
