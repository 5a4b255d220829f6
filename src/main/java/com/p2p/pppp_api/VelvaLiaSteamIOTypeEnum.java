/*
 * Gives each stream type a one-byte code from 0 to 5 and maps a received number back to its type.
 */
package com.p2p.pppp_api;

public enum VelvaLiaSteamIOTypeEnum 
{
	SIO_TYPE_UNKN	(0x00),
	SIO_TYPE_AUTH	(0x01),
	SIO_TYPE_VIDEO	(0x02),
	SIO_TYPE_AUDIO	(0x03),
	SIO_TYPE_IOCTRL	(0x04),
	SIO_TYPE_FILE   (0x05);
	
	private final byte type;
	private VelvaLiaSteamIOTypeEnum(int t)
	{
		type = (byte) t;
	}
	
	public byte getType()
	{
		return this.type;
	}
	
	/**
	 * Compares the value against each known code in turn; 4 yields SIO_TYPE_IOCTRL, while 0 or any
	 * unmatched value, such as 6, yields SIO_TYPE_UNKN.
	 */
	public static VelvaLiaSteamIOTypeEnum getInstance(int type)
	{
		if (type == SIO_TYPE_AUTH.getType())
		{
			return SIO_TYPE_AUTH;
		}
		else if (type == SIO_TYPE_VIDEO.getType())
		{
			return SIO_TYPE_VIDEO;
		}
		else if (type == SIO_TYPE_AUDIO.getType())
		{
			return SIO_TYPE_AUDIO;
		}
		else if (type == SIO_TYPE_IOCTRL.getType())
		{
			return SIO_TYPE_IOCTRL;
		}
		else if (type == SIO_TYPE_FILE.getType())
		{
			return SIO_TYPE_FILE;
		}
		else
		{
			return SIO_TYPE_UNKN;
		}
 	}
}
