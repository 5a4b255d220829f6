/*
 * Empty subclass, so it behaves exactly like ModelDC_X1R.
 */
package com.velvalia.model;

public class ModelDC_X2R extends ModelDC_X1R {}
