/*
 * Enum with no constants; the lone semicolon ends an empty constant list.
 */
package com.zenrelin.sdk;

public enum ResolutionEnum {
	;
}
