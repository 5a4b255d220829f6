/*
 * Adds nothing, so every answer comes from ModelDC_X1 and its ModelWAPP_ES parent.
 */
package com.velvalia.model;

public class ModelDC_X2L extends ModelDC_X1 {}
