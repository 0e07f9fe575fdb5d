/*
 * Hosts an AR content view on top of the SDK's ARELActivity and reports to its caller whether a
 * target was matched. The page's JavaScript calls onMatchTarget through the bridge registered in
 * onCreate, which sets isPatternDetected. finish then turns that flag into one of two result
 * codes, whether it is reached from the back button or from any other finish call.
 */
package com.lorlevo.mtel.movie_express;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.velrora.sdk.ARELActivity;
import com.velrora.sdk.VelroraDebug;

public class ARELViewActivity extends ARELActivity
{	
	/**
	 * Exposed to the web view's JavaScript as the object matchTarget; the page can call only the
	 * methods marked JavascriptInterface.
	 */
	class MatchTargetCallback
	{
		@JavascriptInterface
		public void onMatchTarget()
		{
			isPatternDetected = true;
			if (ResourceTaker.ISDEBUG)
			    Log.i(this.getClass().getName(),"onMatchTarget");
		}
	}

	boolean isPatternDetected = false;
	TextView tvTitle;
	View btnBack;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Enable logging
		VelroraDebug.enableLogging(ResourceTaker.ISDEBUG);

		mWebView.addJavascriptInterface(new MatchTargetCallback(), "matchTarget");
		
	}

	@Override
	protected int getGUILayout()
	{
		return R.layout.activity_metroarel;
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // Views are looked up only on the first resume, so later resumes do not reset the title or
        // add the listener again.
        if (tvTitle == null || btnBack == null)
        {
            tvTitle = (TextView) this.findViewById(R.id.txtTitle);    
            btnBack = this.findViewById(R.id.btnBack);    
        
            tvTitle.setText(getIntent().getStringExtra("velrora_title"));
            btnBack.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    ARELViewActivity.this.finish();
                }
            });
        }
    }
	
	@Override
	public void finish()
	{
	    if (isPatternDetected)
	    {
	        setResult(18001);   
	    }
	    else
	    {
	        setResult(18002);
	    }
	    // The result has to be set before super.finish, or the caller never receives it.
	    super.finish();
	}
	
	
}
