/*
 * Declares an empty class with no fields or methods.
 */
package com.evnevo.AndroidApp.C2D;

public class C2DUtil {
	
}
