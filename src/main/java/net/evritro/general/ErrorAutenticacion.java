/*
 * Checked exception signalling a failed login; its message, also what toString returns, names the
 * user.
 */
package net.evritro.general;

public class ErrorAutenticacion extends Exception {
	private static final long serialVersionUID = 1L;

	public ErrorAutenticacion(String user, String pwd){
		super("Error tratando de autenticar el usuario: "+ user);
	}
	
	public String toString(){
		return super.getMessage();
	}
}
