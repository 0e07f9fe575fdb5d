/*
 * Contract for objects that can release held memory on request.
 */
package com.evnevo.AndroidApp;

public interface _InterfaceFreeableData {
	public void freeMemory();
}
