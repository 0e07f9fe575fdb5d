/*
 * An MPassportException with the fixed code 1000 and a fixed not-logged-in message.
 */
package com.evnevo.AndroidApp.MtelPassport;

public class NotLoginException extends MPassportException {

	public NotLoginException() {
		super(1000, "The user do not login.");
	}

}
