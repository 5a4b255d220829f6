/*
 * Declares no members, so it reports exactly what ModelWAPP_RAS reports.
 */
package com.velvalia.model;

public class ModelDC_X3 extends ModelWAPP_RAS {}
