/*
 * Shows a failure message passed in the intent and offers two buttons. Each button opens the
 * in-app web screen with a control flag set and then closes this screen. One button opens the game
 * URL received from the caller; the other opens a fixed external page. buildLayout must run before
 * initData, because initData sets text and listeners on the views that buildLayout looks up.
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

public class SonyRedeemFailActivity extends _AbstractActivity {

	TextView tvMessage;
	Button btnXPERIA, btnFacebook;
	String strGameUrl, strMainUrl, strMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		buildLayout();
		initData();
	}

	private void buildLayout() {
		setContentView(R.layout.activity_sonyredeemfail);
		tvMessage = (TextView) findViewById(R.id.failMessage);
		btnXPERIA = (Button) findViewById(R.id.btnXPERIA);
		btnFacebook = (Button) findViewById(R.id.btnFacebook);
	}

	private void initData() {
		strMessage = getIntent().getStringExtra("Sony Message");
		strMainUrl = getIntent().getStringExtra("mainurl");
		strGameUrl = getIntent().getStringExtra("gameurl");
		// If the caller sent no message, the extra is null and the text view shows nothing.
		tvMessage.setText(strMessage);

		btnXPERIA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, WebActivity.class);
				// CLEAR_TOP removes any activities above an existing web screen in the task, so
				// that screen is reused instead of being stacked on top again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("URL", strGameUrl);
				intent.putExtra("CONTROL", true);
				startActivity(intent);
				// Finishing here means Back from the web screen does not return to this failure
				// message.
				finish();
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, WebActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// A fixed external page is opened regardless of the URLs passed in the intent.
				intent.putExtra(
						"URL",
						"https://m.facebook.com/sonymobilehk?id=54244899698&refsrc=http%3A%2F%2Fgame.movieapp.example%2Ffb%2Fmovieexpress%2Fsony2014%2Fnotsony.go&_rdr");

				intent.putExtra("CONTROL", true);
				startActivity(intent);
				finish();
			}
		});

	}

}
