/*
 * Declares an empty class with no fields or methods.
 */
package com.selbeza;

public class Config {
	
}
