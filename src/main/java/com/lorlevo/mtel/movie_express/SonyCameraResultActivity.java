/*
 * Shows the full-screen, portrait screen reached after a successful submit. "Again" closes it.
 * "Other game" opens WebActivity with the passed game URL, adding the URL-encoded user agent as an
 * FUA parameter.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.lorlevo.mtel.movie_express.util.ScreenOrientation;

import java.net.URLEncoder;

public class SonyCameraResultActivity extends _AbstractActivity {
	
	private String gameUrl;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
    	// Window features must be requested before setContentView, which is why this comes first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    	gameUrl = getIntent().getStringExtra("gameurl");
        setContentView(R.layout.activity_sony_camera_result);
        
        
        findViewById(R.id.btnAgain).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        findViewById(R.id.btnOtherGame).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newI = new Intent(_self, WebActivity.class);
				// Adds "&FUA=", so gameUrl is expected to already contain a query string.
				newI.putExtra("URL", gameUrl + "&FUA="
						+ URLEncoder.encode(rat.getUserAgent()));
				newI.putExtra("TITLE", "");
				// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing WebActivity in
				// the back stack, reusing it instead of stacking another.
				newI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newI);
			}
		});
        
        
	}
}
