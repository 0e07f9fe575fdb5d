package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.location.bean.BasicResponse;

// reply envelope of the JSON/XML APIs: returnStatus, erCode, reason, checksum (BasicResponse) + message
public abstract class _AbstractResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;

	public String message;

	public _AbstractResponse() {
	}

	public void setChecksum(String strChecksum) {
		this.checksum = strChecksum;
	}

	public void setErCode(int intErCode) {
		this.erCode = intErCode;
	}

	public void setReason(String strReason) {
		this.reason = strReason;
	}

	public void setReturnStatus(String strReturnStatus) {
		this.returnStatus = strReturnStatus;
	}

	public void setMessage(String strMessage) {
		this.message = strMessage;
	}
}
