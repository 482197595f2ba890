/*
 * Serializes console output across threads: a one-permit semaphore lets one caller print at a
 * time, and the finally block always hands the permit back.
 */
package net.evritro.general;

import java.util.concurrent.Semaphore;

public class NotificadorConsola {
	private Semaphore semaforoPrintConsola = new Semaphore(1);
	
	public void imprimir(String mensaje){
		try{
			semaforoPrintConsola.acquire();	// chequear el semaforo de acceso a printConsola
			System.out.println(mensaje);		
		} catch(InterruptedException ie){
			ie.printStackTrace();
			semaforoPrintConsola.acquireUninterruptibly();	// el permiso que devuelve el finally
		} finally{
			semaforoPrintConsola.release();				
		} 

	}

}
