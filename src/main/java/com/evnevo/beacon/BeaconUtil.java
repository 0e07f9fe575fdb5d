/*
 * Builds the upper-cased key that Region uses for equality and hashing.
 */
package com.evnevo.beacon;

public class BeaconUtil {

	public static boolean ISDEBUG = true;
	
	/**
	 * Joins the parts that are present with "|". For example, "abc", 5, null gives "ABC|5". All
	 * nulls give null.
	 */
	public static String getIdentifier(String UUID, Integer major, Integer minor) {
		String identifier = null;
		if (UUID != null)
			identifier = UUID;
		if (major != null)
			identifier += "|" + major;
		if (minor != null)
			identifier += "|" + minor;
		if (identifier != null)
			identifier = identifier.toUpperCase();
		return identifier;
	}
}
