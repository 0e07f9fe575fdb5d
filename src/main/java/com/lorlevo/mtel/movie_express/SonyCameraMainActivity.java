/*
 * A full-screen portrait start screen for a camera feature. onCreate reads the fbid and gameurl
 * extras, builds its own image loader, then initData fetches the camera info list for FBID. On
 * success it loads the first entry's layout image into imgLayout, and only then attaches the
 * camera button's listener. The terms button is wired at once. onClick passes the first entry's
 * fields and both extras to the camera activity, or shows the ended message when no active entry
 * exists.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lorlevo.mtel.movie_express.bean.SonyCameraInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.imageloader.ImageWorker;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SonyCameraMainActivity extends _AbstractFragmentActivity implements
		View.OnClickListener {

	private Button btnCamera, btnTNC;
	Intent i;
	boolean isCalling = false;
	boolean isCalled = true;

	String FBID = "";
	String url = "";
	/**
	 * The list starts empty and only a non-empty result replaces it. So onClick's empty check
	 * covers both a fetch that has not finished and one that returned nothing.
	 */
	List<SonyCameraInfo> infos = new ArrayList<SonyCameraInfo>();
	private ImageView imgLayout;
	protected ImageWorker imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.activity_sony_main_camera);

		// An extra only overrides the empty default when it is non-empty, so FBID and url are
		// never null.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("fbid"))) {
			FBID = getIntent().getStringExtra("fbid");
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("gameurl"))) {
			url = getIntent().getStringExtra("gameurl");
		}

		btnCamera = (Button) findViewById(R.id.btnCamera);
		btnTNC = (Button) findViewById(R.id.btnTNC);
		imgLayout = (ImageView) this.findViewById(R.id.imgLayout);
		btnTNC.setOnClickListener(this);

		// The loader gets fade-in turned off and its image cache attached before initData can load
		// any image.
		imageLoader = new ImageFetcher(this, 120, rat.getHTTPCacheParams());
		((ImageFetcher) imageLoader).setImageFadeIn(false);
		imageLoader.addImageCache(rat.getImageCacheParams());

		initData();
	}

	private void initData() {
		showLoading("", getString(R.string.loading), null);

		isCalling = rat.getSonyCameraInfoTaker().getData(FBID,
				new BasicCallBack<List<SonyCameraInfo>>() {

					@Override
					public void recivedData(List<SonyCameraInfo> data) {
						isCalling = false;
						isCalled = true;

						// An empty result leaves infos unchanged.
						if (data.size() > 0) {

							infos = data;
						}

						_Handler.post(new Runnable() {

							@Override
							public void run() {
								if (infos != null && infos.size() > 0) {
									imageLoader.loadImage(
											infos.get(0).strLayout, imgLayout);
								}

								// btnCamera only gets its listener here, after a successful fetch.
								// After a failure it has none, so a tap does nothing.
								btnCamera
										.setOnClickListener(SonyCameraMainActivity.this);
								dismissLoading();
							}
						});

					}

					@Override
					public void onFail(Exception ex) {

						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "get Sony Camera Info fail", ex);
						}
						String strMessage = getResources()
								.getString(R.string.error_unknown);
						// The first matching exception type picks the message, otherwise the
						// generic error stays. A WifiAuthRequestedException shows the message that
						// the network needs sign-in.
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						} else if (ex instanceof WifiAuthRequestedException) {
							strMessage = getResources().getString(
									R.string.error_network_need_auth);
						}
						// The loading dialog is dismissed before the error is shown. Cancelling
						// the error does nothing more.
						dismissLoading();

						showError("", strMessage,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {

									}
								});

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCamera:
			// Only the first entry is checked. Having no entry and an inactive first entry both
			// show the same ended message.
			if (infos == null || infos.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.sony_camera_activity_end);
				builder.create().show();
			} else if (!infos.get(0).isActive) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.sony_camera_activity_end);
				builder.create().show();
			} else {
				// The first entry's strTvc is sent under "bitmap" and its strId under "photoid",
				// along with FBID and url.
				i = new Intent(SonyCameraMainActivity.this,
						SonyCameraActivity.class);
				i.putExtra("bitmap", infos.get(0).strTvc);
				i.putExtra("fbid", FBID);
				i.putExtra("gameurl", url);
				i.putExtra("photoid", infos.get(0).strId);
				startActivity(i);
			}
			break;

		case R.id.btnTNC:
			i = new Intent(SonyCameraMainActivity.this,
					SonyCameraTNCActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}
}
