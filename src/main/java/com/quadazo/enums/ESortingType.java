/*
 * Sorting choices: alphabetical or by modification time, each with an inverse direction.
 */
package com.quadazo.enums;

public enum ESortingType {
	ALPHA,
	ALPHA_INVERSE,
	TIME,
	TIME_INVERSE;
	
	
}
