/*
 * Holds one drive binding as a serializable value: a status code that is meant to be one of the
 * three constants below, a drive name and a token. The setters store any value without checking
 * it.
 */
package com.zenrelin.googledrive;

import java.io.Serializable;

public class DriveObject implements Serializable{
    private static final long serialVersionUID = -2096118296261458628L;
    /**
     * Starts as DID_BIND (0), while the drive name and the token start as empty strings rather
     * than null.
     */
    private int bindingType = DID_BIND;
    private String bindingDrive = "";
    private String driveToken = "";
    
    public final static int DID_BIND = 0;

    public final static int DID_UNBIND = -2;

    public final static int NO_NETWORK_CONNECTION = -1;

    public DriveObject(){
        
    }
    
    public void setBindingType(int type){
        bindingType = type;
    }
    
    public int getBindingType(){
        return bindingType;
    }
    
    public void setBindingDrive(String drive){
        bindingDrive = drive;
    }
    
    public String getBindingDrive(){
        return bindingDrive;
    }
    
    public void setDriveToken(String token){
        driveToken = token;
    }
    
    public String getDriveToken(){
        return driveToken;
    }
}
