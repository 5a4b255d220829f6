/*
 * Adds nothing; all answers come from ModelDC_X1R over ModelWAPP_ESR.
 */
package com.velvalia.model;

public class ModelDC_X2LR extends ModelDC_X1R {}
