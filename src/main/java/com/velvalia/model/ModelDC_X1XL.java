/*
 * Inherits ModelDC_X2 but returns its own three-code detect mode list.
 */
package com.velvalia.model;

public class ModelDC_X1XL  extends ModelDC_X2
{

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 3, 0x30};
    }

}
