/*
 * Checked exception for when no device prompt could be read; toString yields only the message.
 */
package net.evritro.general;

public class ErrorNoSeObtuvoPrompt extends Exception {
	public ErrorNoSeObtuvoPrompt(){
		super("No se pudo obtener prompt en el equipo");
	}
	
	public String toString(){
		return super.getMessage();
	}
}
