/*
 * Result codes for the SDK, plus conversion of raw P2P return values either into a code or into a
 * thrown JswGeneralException.
 */
package com.zenrelin.sdk;

public enum GeneralResultEnum{

	UNKNOWN(-1),

	SUCCESS(0),

	CONNECT_FAIL(16),

	NO_SUCH_DEVICE(17),

	DEVICE_NOT_ONLINE(18),

	TIMEOUT(19),

	SESSION_CLOSED_TIMEOUT(20),

	SESSION_CLOSED_REMOTE(21),

	SESSION_CLOSED_CALLED(22),

	INVALID_SESSION_HANDLE(23),

	SESSION_CHECK_FAIL(24),
	
	AUTH_FAIL(25),

	INVALID_ID(32),

	RESULT_MAX(10000);

	long errorCode;

	private GeneralResultEnum(long errorCode)
	{
	  this.errorCode = errorCode;
	}

	/**
	 * Any value of 0 or above is SUCCESS, and negative values map through the table: -6 gives
	 * DEVICE_NOT_ONLINE, while an unlisted -5 gives UNKNOWN.
	 */
	public static GeneralResultEnum P2PErrorCodeToResult(int p2pErrorCode){
		if(p2pErrorCode >= 0){
			return SUCCESS;
		}else{
			switch (p2pErrorCode){
			case 0:
				return SUCCESS;
			case -3:
				return TIMEOUT;
			case -6:
				return DEVICE_NOT_ONLINE;
           	case -11:
				return INVALID_SESSION_HANDLE;
			case -12:
				return SESSION_CLOSED_REMOTE;
			case -14:
				return SESSION_CLOSED_CALLED;
			default:
				return UNKNOWN;
			}
		}
	}

	/**
	 * Returns normally on success; otherwise the message ends in the constant name with no space,
	 * so -3 gives "PPPP Command failTIMEOUT".
	 */
	public static void P2PErrorCodeToException(int p2pErrorCode) throws JswGeneralException{
		GeneralResultEnum result = P2PErrorCodeToResult(p2pErrorCode);
		if (result != SUCCESS) {
			throw new JswGeneralException(result, "PPPP Command fail" + result.toString());
		}
	}
}
