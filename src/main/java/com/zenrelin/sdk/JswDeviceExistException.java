/*
 * Checked exception that carries only a text message.
 */
package com.zenrelin.sdk;

public class JswDeviceExistException extends Exception{
	private static final long serialVersionUID = 5135878531727669162L;

	public JswDeviceExistException(String message){
		super(message);
	}
	
}
