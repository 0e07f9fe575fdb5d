/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.evnevo.AndroidApp;

public interface _InterfaceRTPlugin {
}
