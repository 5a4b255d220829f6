/*
 * Checked exception that pairs a message with a GeneralResultEnum, so callers can branch on
 * getErrorType rather than parse the text.
 */
package com.zenrelin.sdk;

public class JswGeneralException extends Exception{

	private static final long serialVersionUID = 5135878531727669162L;
	private final GeneralResultEnum errorType;

	public JswGeneralException(GeneralResultEnum errorType, String message){
		super(message);
		this.errorType = errorType;

	}

	public GeneralResultEnum getErrorType(){
		return errorType;
	}
	
}
