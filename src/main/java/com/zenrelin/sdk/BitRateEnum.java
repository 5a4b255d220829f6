/*
 * Enum declaring no constants, so its variables can only hold null.
 */
package com.zenrelin.sdk;

public enum BitRateEnum {;

}
