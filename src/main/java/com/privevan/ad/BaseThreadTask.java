/*
 * A Thread-based task in the style of AsyncTask. excute stores the params and starts the thread,
 * and run calls doInBackground off the calling thread. On success, it posts to a Handler bound
 * when the task was built, so onPostExecute runs on the creating thread. An exception is logged
 * and onPostExecute is not called. onPreExecute is never called by this class, and since
 * Thread.start throws on a second call, each instance runs once.
 */
package com.privevan.ad;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

abstract class BaseThreadTask<Params, Progress, Result> extends Thread{
	
	static final String TAG = "BasicDownloadThread";
	
	protected ProgressBar mProgressBar;
	protected String mURL;
	/**
	 * Written by the worker thread and read by the handler after the message is sent.
	 */
	private Result result;
	private Params params;
	protected HttpEntity mHttpEntity;
	
	protected abstract Result doInBackground(Params params);
	
	@Override
	public void run() {
		boolean isSuccess = false;
		try{
			result = doInBackground(params);
			isSuccess = true;
		}catch(Exception e){
			Configure.Error("BasicDownloadThread doInBackground Fail!");
			e.printStackTrace();
			isSuccess = false;
		}
		if(isSuccess){
			mOnPostExecuteHandler.sendMessage(new Message());
		}
	}
	
	public void excute(){
		params = null;
		start();
	}
	
	public void excute(Params params){
		this.params = params;
		start();
	}
	
	/**
	 * Only sets the interrupt flag; doInBackground must check it or block interruptibly to stop
	 * early.
	 */
	public void cancel(){
		interrupt();
	}

	protected void onPreExecute(){
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onPostExecute(Result result){
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	// delivers the result on the thread that created this task
	private Handler mOnPostExecuteHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			onPostExecute(result);
			super.handleMessage(msg);
		}
		
	};
	
	public void setProgressBar(ProgressBar progressBar){
		mProgressBar = progressBar;
	}
	
	public void setURL(String url){
		mURL = url;
	}
	
	public void setHttpEntity(List<NameValuePair> nameValuePairList) throws Exception{
		 mHttpEntity = new UrlEncodedFormEntity(nameValuePairList);
	}

}
