/*
 * Checked exception for a user without the required privileges; its message, returned by toString,
 * names the user.
 */
package net.evritro.general;

public class ErrorUsuarioSinPrivilegios extends Exception {
	public ErrorUsuarioSinPrivilegios(String user){
		super("El usuario "+ user + " no dispone de los privilegios necesarios");
	}

	public String toString(){
		return super.getMessage();
	}

}
