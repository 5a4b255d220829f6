/*
 * Classifies a drive file as unknown, image or video, each with a numeric code from 0 to 2.
 */
package com.zenrelin.googledrive;

public enum JswDriveFileEnum {
    UNKNOWN(0x00),
    IMAGE(0x01),
    VIDEO(0x02);
    
    private final long type;
    JswDriveFileEnum(long type){
        this.type =type;
    }
    
    public long getType(){
        return this.type;
    }
}
