/*
 * Symmetric AES helpers: codificarAES encodes a string as UTF-8 and encrypts it with the given key
 * bytes, and decodificarAES decrypts and decodes it back as UTF-8. Both use the provider's default
 * mode and padding for "AES", and the key must be a valid AES length (16, 24 or 32 bytes).
 */
package net.evritro.general.cripto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES{
	
	public static String decodificarAES(byte[] mensajeCodificado, byte[] sal) throws Exception{
		try{
			SecretKeySpec cspec = new SecretKeySpec(sal, "AES");

			Cipher cif = Cipher.getInstance("AES");           
			cif.init(Cipher.DECRYPT_MODE, cspec);            
			byte[] cifrado = cif.doFinal(mensajeCodificado);
			
			return new String(cifrado, "utf-8");		
		}catch (Exception e){
		   // Any failure, such as a wrong key or corrupted data, is rethrown as a plain Exception
		   // carrying the original class name and message.
		   throw(new Exception("Error al cifrar: " + e.getClass().getName() + " " + e.getMessage()));
		} 
    }
	
	public static byte[] codificarAES(String mensaje, byte[] sal) throws Exception{
		try{
			SecretKeySpec cspec = new SecretKeySpec(sal, "AES");
			Cipher cif = Cipher.getInstance("AES");           
			cif.init(Cipher.ENCRYPT_MODE, cspec);            
			byte[] cifrado = cif.doFinal(mensaje.getBytes("utf-8"));

			return cifrado;
		}catch (Exception e){
			throw(new Exception("Error al cifrar: " + e.getClass().getName() + " " + e.getMessage()));
		} 
	}	
}
