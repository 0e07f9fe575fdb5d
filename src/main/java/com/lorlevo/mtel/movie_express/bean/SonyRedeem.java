package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML.QuickReaderJDOM;

/**
 * Parsed redeem response. Which fields are filled depends on checksum; the rest stay null or
 * false.
 */
public class SonyRedeem extends _AbstractDataSet {

	public String status; 		// Connection Status
	public String checksum; 	// Signature Status
	// Success ////////////////////////////////////////////////////////////////
	public String tm; 				// Server Time stamp
	public String currenttime; 		// Server Time Stamp
	public boolean success; 		// Result if the redeem can Proceed
	public String message; 			// Message
	public String ticketid; 		// Ticket Id, Back Key
	public boolean questioncorrect; // Question Correct Status
	public boolean allowgetmepoint; // if Loged In, the credit is allow to get point
	public String mepointreferenceid;
	public String mepointadd; 		// Amount of Point added
	// Not Success ///////////////////////////////////////////////////////
	public String reason; 	// Rejection Reason

	public SonyRedeem(QuickReaderJDOM qr) {
		status 		= qr.getTagText("itemsInfo.status");
		checksum 	= qr.getTagText("itemsInfo.checksum");
		// checksum must be non-null, or equals throws. Only "OK" reads the success fields; any
		// other value reads only reason.
		if (checksum.equals("OK")) {
			tm = qr.getTagText("itemsInfo.tm");
			currenttime 		= qr.getTagText("itemsInfo.currenttime");
			// Boolean flags pass false as the default, so an absent flag never reports success.
			success 			= parseBool(qr.getTagText("itemsInfo.success"), false);
			
			message 			= qr.getTagText("itemsInfo.message");
			ticketid 			= qr.getTagText("itemsInfo.ticketid");
			questioncorrect 	= parseBool(qr.getTagText("itemsInfo.questioncorrect"), false);
			allowgetmepoint 	= parseBool(qr.getTagText("itemsInfo.allowgetmepoint"), false);
			mepointreferenceid	= qr.getTagText("itemsInfo.mepointreferenceid");
			mepointadd 			= qr.getTagText("itemsInfo.mepointadd");
		} else {
			reason = qr.getTagText("itemsInfo.reason");
		}
	}
}
