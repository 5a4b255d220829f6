package com.syrevio.util;

public class AdpcmCodec {
    // Load Native Interface
    static 
    {
    	try
    	{
    		System.loadLibrary("");
    	}
    	catch( UnsatisfiedLinkError  e)
    	{
    		System.out.println("loadLibrary(AdpcmCodec),"+e.getMessage());
    	}
    }
    
    /**
     * Set Adpcm decode index and predict value.
     */
    public static native void resetDecoder( int index, int predictValue );
    
    /**
     * Decode adpcm data to pcm.
     */
    public static native int decode( byte[] inData, int size, byte[] outData );
    
    /**
     * Set Adpcm encode index and predict value.
     */
    public static native void resetEncoder( int index, int predictValue );
    
    /**
     * Encode Pcm data to adpcm.
     */
    public static native int encode( byte[] inData, int size, byte[] outData );
}
