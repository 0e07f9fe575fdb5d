/*
 * Final screen of the points claim: it shows the message passed in and offers two ways out. One
 * button opens RedeemActivity with the SECTION_AD_MENU extra set to 2. The other button and the
 * back key both return to the game page named by the gameurl extra and close this screen.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.util.ScreenOrientation;

public class SonyRedeemPointResultActivity extends _AbstractActivity{

    TextView tvMsg;
    Button btnRedeem, btnXPERIA;
    /**
     * Filled from extras in initData; strGameUrl is the page that both the XPERIA button and the
     * back key open.
     */
    String strMsg, strMainUrl, strGameUrl;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
		// Must be requested before buildLayout calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		buildLayout();
		initData();
	}

	private void buildLayout() {
		setContentView(R.layout.activity_sonyredeempointresult);
		tvMsg = (TextView) findViewById(R.id.txtMessage);
		btnRedeem = (Button) findViewById(R.id.btnRedeem);
		btnXPERIA = (Button) findViewById(R.id.btnXPERIA);
	}

	private void initData() {
		strMsg = getIntent().getStringExtra("Sony Message");
		strGameUrl = getIntent().getStringExtra("gameurl");
		strMainUrl = getIntent().getStringExtra("mainurl");

		tvMsg.setText(strMsg);
		btnRedeem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This exit does not call finish, unlike the other two.
				Intent intent = new Intent();
				intent.setClass(_self, RedeemActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ResourceTaker.SECTION_AD_MENU,
						2);
				startActivity(intent);
			}
		});
		
		btnXPERIA.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does the same as onBackPressed, so the button and the back key leave in the same
				// way.
				Intent intent = new Intent(_self, WebActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("URL", strGameUrl);
				intent.putExtra("CONTROL", true);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(_self, WebActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("URL", strGameUrl);
		intent.putExtra("CONTROL", true);
		startActivity(intent);
		finish();

	}
}
