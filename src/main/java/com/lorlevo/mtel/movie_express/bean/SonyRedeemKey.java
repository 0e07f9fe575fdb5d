package com.lorlevo.mtel.movie_express.bean;

/**
 * Plain holder for redeem request values. qid, qseed and redeemid come from SonyRedeemDetail.
 */
public class SonyRedeemKey {

	public String qid; // Question ID (from Detail Get Request) 
	public String qseed; // Application ID (from Detail Get Request)
	public String ans; // Answer Index (either 1, 2, 3, 4)
	public String redeemid; // Sony Generated "Item ID" (from Detail Get Request)
	public String tm; // Timestamp in "yyyymmddhhmmss" format
	public String fbid; // if Logged IN, value is Empty / Setup During FB login (just fb ID));
	public String method; // if Logged IN, value is Empty / value is "FB" 
	
}
