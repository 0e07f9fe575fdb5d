package com.evnevo.appcallapp.bean;

/**
 * Reply of "begin transaction": the partner app to call and the ids to hand over
 */
public class BeginTransactionRasp extends BasicResponse {

	private static final long serialVersionUID = 1L;

	public String transactionId;
	public String baseKey;
	public String apiDomain;
	public String externalPackageId;
	// JSON {"class":"<activity>","<key>":"<value>",...}
	public String externalEntryParameter;
	public boolean externalLogging;
	public String remoteShowId;
	public String remoteVenueId;
	public String remoteScheduleId;
	public String externalAppName;
	public String externalDownloadLink;
}
