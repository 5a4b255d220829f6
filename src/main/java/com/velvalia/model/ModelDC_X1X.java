/*
 * Keeps all ModelDC_X2 behaviour but replaces the video quality list with two codes and the detect
 * mode list with three.
 */
package com.velvalia.model;

public class ModelDC_X1X extends ModelDC_X2
{

    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2, 4};
    }
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 3, 0x30};
    }

}
