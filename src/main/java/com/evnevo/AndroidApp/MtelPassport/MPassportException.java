/*
 * An exception holding a numeric error code and a message. Both are either passed in directly or
 * read from a parsed response's itemsInfo.ercode and itemsInfo.reason tags.
 */
package com.evnevo.AndroidApp.MtelPassport;

import com.evnevo.Tools.XML._AbstractSubData;

public class MPassportException extends Exception {
	public static final int ERROR_CUSTOM				= 0x7FFFFFFF;
	
	
	private int intErrorCode = 0;
	private String strErrorMsg = "";
	
	public MPassportException(int intErrorCode, String strMessage) {
		this.intErrorCode = intErrorCode;
		this.strErrorMsg = strMessage;
	}
	
	public MPassportException(_AbstractSubData rootTag) {
		try {
			// A missing or non-numeric code is ignored, which leaves the error code at 0.
			this.intErrorCode = Integer.parseInt(rootTag.getTagText("itemsInfo.ercode"));
		} catch (Exception e) {}
		this.strErrorMsg = rootTag.getTagText("itemsInfo.reason");
	}
	
	public int getErrorCode() {
		return intErrorCode;
	}
	
	public String getErrorMessage() {
		return strErrorMsg;
	}
	
}
