/*
 * Builds a framed photo from the captured picture bytes and lets the user share it, save it, or
 * submit it with delivery details to a server. onCreate reads the picture from the "data" bundle
 * and a frame image from the cache directory, crops the picture's border, draws the frame over it
 * into outBitmap, and shows the result. The share, save and submit buttons all read that one
 * outBitmap. initData runs at the end of onCreate to fetch earlier delivery settings and fill in
 * the form. A successful submit opens SonyCameraResultActivity, passing on the game URL, and
 * closes this screen.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.bean.SonyDeliverySetting;
import com.lorlevo.mtel.movie_express.bean.SonyRedeemKey;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.lorlevo.mtel.movie_express.util.ShareUtil;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Cache.GetCacheDir;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Listens to both delivery radio buttons itself, so choosing one unchecks the other and shows or
 * hides the address field.
 */
public class SonyCameraPreviewActivity extends _AbstractActivity implements OnCheckedChangeListener {

	/**
	 * Intent extra holding the number of pixels cropped from each side of the captured picture.
	 */
	public static final String EXTRA_BORDERSIZE = "bordersize";
	/**
	 * Intent extra that chooses which sides are cropped: true crops top and bottom, false crops
	 * left and right.
	 */
	public static final String EXTRA_BORDERMODEHOR = "bordermode_hor";

	private static ImageView cameraImage;

	private String FBID;

	private Bitmap frame;
	private RadioButton rbWalk;
	private RadioButton rbMail;
	private EditText edtName;
	private EditText edtEmail;
	private EditText edtAddress;
	private SonyRedeemKey redeemKey = new SonyRedeemKey();
	private SonyDeliverySetting sonyDeliverySetting;

	boolean isCalling = false;
	boolean isCalled = false;

	private Bitmap outBitmap;
	/**
	 * Set just before a save or a submit, and used to build file names of the form
	 * IMG_yyyyMMdd_HHmmss.png.
	 */
	private String currentDateandTime; 
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

	private TextView txtAgreement;
	private String photoId;
	private String gameUrl;
	private boolean bnBorderModeTopBottom;
	private int intBorderSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FBID = getIntent().getStringExtra("fbid");
		gameUrl = getIntent().getStringExtra("gameurl");
		photoId = getIntent().getStringExtra("photoid");
		// Defaults to true when the extra is missing, which crops top and bottom.
		bnBorderModeTopBottom = getIntent().getBooleanExtra(EXTRA_BORDERMODEHOR,
				true);
		// Defaults to 0, which leaves the whole picture uncropped.
		intBorderSize = getIntent().getIntExtra(EXTRA_BORDERSIZE, 0);
		setContentView(R.layout.activity_sony_camera_preview);
		
		Bundle bundle = getIntent().getBundleExtra("data");

		cameraImage = (ImageView) findViewById(R.id.cameraImage);
		rbWalk = (RadioButton) findViewById(R.id.rbWalk);
		rbMail = (RadioButton) findViewById(R.id.rbMail);
		edtName = (EditText) findViewById(R.id.edtName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtAddress = (EditText) findViewById(R.id.edtAddress);
		txtAgreement = (TextView) findViewById(R.id.txtAgreement);
		txtAgreement.setText(Html.fromHtml(getString(R.string.sony_camera_submit_end)));
        txtAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		rbWalk.setOnCheckedChangeListener(this);
		rbMail.setOnCheckedChangeListener(this);
		// Called after both listeners are registered, so onCheckedChanged runs and the address
		// field starts hidden.
		rbWalk.setChecked(true);
		byte[] orignalData = bundle.getByteArray("pictureData");
		// When no picture bytes are passed, no compositing happens and outBitmap stays null for
		// the buttons below.
		if (orignalData != null) {

	         String albumDir = GetCacheDir.wrap(_self).getExternalCacheDir().getAbsolutePath();
		        // Expects a frame image at imgcache/temp.png under the app's external cache
		        // directory.
		        frame = BitmapFactory.decodeFile(albumDir + "/imgcache/temp.png");

		        Bitmap orignal = BitmapFactory.decodeByteArray(orignalData, 0,orignalData.length);
		        Config conf = Config.ARGB_8888;
		        // The output takes the frame's aspect ratio, and one side is kept from the
		        // picture. Top/bottom mode: a 1280x960 picture with an 800x600 frame (ratio 1.333)
		        // gives width round(960*1.333)=1280 and height 960. Side mode: a 960x1280 picture
		        // with a 600x800 frame (ratio 0.75) gives width 960 and height
		        // round(960/0.75)=1280.
		        float ftRatio = ((float) frame.getWidth()) / frame.getHeight();
		        int width = Math.round((!bnBorderModeTopBottom) ? (orignal.getWidth()): (orignal.getHeight() * ftRatio) );
		        int height = Math.round((bnBorderModeTopBottom) ? (orignal.getHeight()): (orignal.getWidth() / ftRatio));
		        // Canvas can only draw into a mutable bitmap, so a fresh one is created rather
		        // than reusing the decoded picture.
		        outBitmap = Bitmap.createBitmap(width,height, conf); // this creates a MUTABLE bitmap

		        Canvas canvas = new Canvas(outBitmap);
		        Paint paint = new Paint();
		        paint.setAntiAlias(true);
		        paint.setFilterBitmap(true);

		        // Crop the border off the captured picture, then draw the frame over it
		        Rect rect;
		        // With a border of 100 on a 1280x960 picture in top/bottom mode, the source
		        // becomes (0,100,1280,860), and drawBitmap scales that region to fill the whole
		        // target.
		        if(bnBorderModeTopBottom)
		            rect = new Rect(0,intBorderSize,orignal.getWidth(),orignal.getHeight() - intBorderSize);
		        else
		            rect = new Rect(intBorderSize,0,orignal.getWidth() - intBorderSize,orignal.getHeight() );
		        Rect rtTarget = new Rect(0,0,width,height);

		        Rect rtSrc2 = new Rect(0,0,frame.getWidth(),frame.getHeight());
		        canvas.drawBitmap(orignal, rect, rtTarget, null);
		        Paint pMask = new Paint();
		        // Drawn after the picture so the frame sits on top, stretched to the same target
		        // rectangle.
		        canvas.drawBitmap(frame, rtSrc2,rtTarget,pMask);
				cameraImage.setImageBitmap(outBitmap);
	            // Posted so it runs after layout, when the view's height is known. The width is
	            // then set to match the bitmap's aspect. Example: a view 600 high with a 1280x960
	            // bitmap gives scale 0.625 and width 800.
	            cameraImage.post(new Runnable() {

	                @Override
	                public void run() {
	                    float scale = cameraImage.getHeight()/(float) outBitmap.getHeight();
	                    
	                    // Scale the view
	                    ViewGroup.LayoutParams params = cameraImage.getLayoutParams();
	                    
	                    params.width = Math.round(outBitmap.getWidth() * scale);

	                    cameraImage.setLayoutParams(params);
	                }
	            });
		}

		findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder adb = new AlertDialog.Builder(_self);
				// The order of these three items decides which position, 0, 1 or 2, picks which
				// target app below.
				final CharSequence[] items = { getResources().getText(R.string.share_to_whatsapp), getResources().getText(R.string.share_to_facebook), getResources().getText(R.string.share_to_instagram) };
				adb.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int position) {

						// Each choice writes outBitmap again to MEXOSNY/temp.png under the app's
						// external data path, replacing the previous file. The share calls then
						// send that file.
						String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() +
		                "/Android/data/"+
		                _self.getPackageName()+
		                "/MEXOSNY";
						File dir =
		                new File(file_path);
						if(!dir.exists())
						dir.mkdirs();
						File tempFile = new File(dir,
		                "temp.png");

						try {
		                FileOutputStream fOut;
		                fOut = new FileOutputStream(tempFile);

		                outBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		                fOut.flush();
		                // A write failure is only printed, and the share attempt below still runs.
		                fOut.close();} catch (IOException e) {
		                e.printStackTrace();
		                }
						
						ShareUtil shareUtil = new ShareUtil(_self);
						if (position == 0) {
							// The app must be installed before sharing; otherwise an alert naming
							// that app is shown instead.
							if (ShareUtil.isPackageExist(_self, "com.whatsapp")) {
								shareUtil.shareImage("com.whatsapp", tempFile);
								
							} else {
								showNotInstallAlert(getResources().getString(R.string.share_to_whatsapp));
							}									
						} else if (position == 1) {
							if (ShareUtil.isPackageExist(_self, "com.facebook.katana")) {
							shareUtil.shareImage("com.facebook.katana", tempFile);
							} else {
								showNotInstallAlert(getResources().getString(R.string.share_to_facebook));
							}								
						} else if (position == 2) {
							if (ShareUtil.isPackageExist(_self, "com.instagram.android")) {
							shareUtil.shareImage("com.instagram.android", tempFile);
							} else {
								showNotInstallAlert(getResources().getString(R.string.share_to_instagram));
							}								
						}
						dialog.dismiss();
				    }
				});
				adb.setTitle(getResources().getString(R.string.share));
				adb.setNegativeButton(getResources()
						.getText(R.string.btnCancel), null);
				AlertDialog ad = adb.create();
				ad.show();
			}
		});

		findViewById(R.id.btnSave).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The timestamp is set first because saveBitmap builds its file name from it.
				currentDateandTime = sdf.format(new Date());
				saveBitmap(outBitmap);
			}
		});

		findViewById(R.id.btnAgain).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btnSubmit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The delivery method code sent to the server: "0" when rbWalk is checked,
				// otherwise "1".
				final String method;
				if (rbWalk.isChecked()) {
					method = "0";
				} else {
					method = "1";
				}
				
				// Checks run in order: name, email, the '@' in the email, then the address, and
				// the first failure shows its message and stops the submit. The address is only
				// required for method "1".
				if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
					showError("", getString(R.string.txtFullUserMessage),
							new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.cancel();
								}
							});
				} else if (TextUtils.isEmpty(edtEmail.getText().toString().trim())) {
					showError("", getString(R.string.txtFullUserMessage),
							new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.cancel();
								}
							});				
				} else if (!(edtEmail.getText().toString().contains("@"))) {
					showError("", getString(R.string.sony_camera_invaildemail),
							new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.cancel();
								}
							});	
				} else if (TextUtils.isEmpty(edtAddress.getText().toString().trim()) && method.equals("1")) {
					showError("", getString(R.string.txtFullUserMessage),
							new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.cancel();
								}
							});				
				} else {
					// Submit to Sony server
					showLoading("", getString(R.string.loading), null);
					// A fresh timestamp names the uploaded file, separate from any earlier save.
					currentDateandTime = sdf.format(new Date());
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The PNG is encoded in memory. PNG is lossless, so the quality argument of
					// 100 has no effect.
					outBitmap.compress(CompressFormat.PNG, 100, bos);
					byte[] imageData = bos.toByteArray();	
					try {
					rat.getRTPlug().submitPhoto(FBID, photoId, method,
							edtName.getText().toString().trim(),
							edtAddress.getText().toString().trim(),
							edtEmail.getText().toString().trim(),
							imageData, "IMG_" + currentDateandTime + ".png", new BasicCallBack<String>() {

								@Override
								public void recivedData(String data) {
									// Screen updates are posted through _Handler rather than run
									// directly in the callback.
									_Handler.post(new Runnable() {

										@Override
										public void run() {
											dismissLoading();
											Intent i = new Intent(_self,
													SonyCameraResultActivity.class);
											i.putExtra("gameurl", gameUrl);
											startActivity(i);
											// Finishing here means pressing back on the result
											// screen does not return to this form.
											finish();
										}
									});
								}

								@Override
								public void onFail(Exception ex) {
									if (_AbstractResourceTaker.ISDEBUG) {
										Log.d(getClass().getName(),
												"get Sony Camera Info fail", ex);
									}
									// Maps the failure type to a message and falls back to
									// error_unknown when none of the listed types match.
									String strMessage = getResources()
											.getString(R.string.error_unknown);
									if (ex instanceof SocketTimeoutException) {
										strMessage = getResources()
												.getString(
														R.string.error_network_timeout);
									} else if (ex instanceof UnknownHostException) {
										strMessage = getResources()
												.getString(
														R.string.error_no_network);
									} else if (ex instanceof SocketException) {
										strMessage = getResources()
												.getString(
														R.string.error_network_timeout);
									} else if (ex instanceof ConnectTimeoutException) {
										strMessage = getResources()
												.getString(
														R.string.error_network_timeout);
									} else if (ex instanceof HttpHostConnectException) {
										strMessage = getResources()
												.getString(
														R.string.error_server_maintain);
									} else if (ex instanceof WifiAuthRequestedException) {
										strMessage = getResources()
												.getString(
														R.string.error_network_need_auth);
									}

									dismissLoading();

									// The empty cancel listener leaves the user on this screen to
									// try again. A failed settings load in initData closes the
									// screen instead.
									showError("", strMessage,
											new OnCancelListener() {

												@Override
												public void onCancel(
														DialogInterface dialog) {

												}
											});
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
		});
		initData();

	}

	/**
	 * Requests saved delivery settings for FBID with an empty redeemid, keeping the loading dialog
	 * up until the form is filled or an error is shown.
	 */
	private void initData() {
		showLoading("", getString(R.string.loading), null);
		redeemKey.fbid = FBID;
		redeemKey.redeemid ="";
		isCalling = rat.getSonyDeliverySettingTaker().getData(redeemKey,
				new BasicCallBack<SonyDeliverySetting>() {

					@Override
					public void recivedData(SonyDeliverySetting data) {

						sonyDeliverySetting = data;
						isCalling = false;
						isCalled = true;
						_Handler.post(new Runnable() {

							@Override
							public void run() {
								edtName.setText(sonyDeliverySetting.name);
								edtEmail.setText(sonyDeliverySetting.email);
								edtAddress.setText(sonyDeliverySetting.address);
								// Only deliverymethod 1 selects mail and shows the address field.
								// Any other value selects rbWalk.
								if (sonyDeliverySetting.deliverymethod == 1) {
									rbMail.setChecked(true);
									rbWalk.setChecked(false);
									edtAddress.setVisibility(View.VISIBLE);
									// IME_ACTION_NEXT lets the keyboard move on to the address
									// field when it is shown. DONE is used when the address is
									// hidden.
									edtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
								} else {
									rbMail.setChecked(false);
									rbWalk.setChecked(true);
									// INVISIBLE hides the field but keeps its space in the layout.
									edtAddress.setVisibility(View.INVISIBLE);
									edtEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
								}

								dismissLoading();
							}
						});

					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(),
									"get last deliberySetting fail", ex);
						}
						String strMessage = getResources().getString(
								R.string.error_unknown);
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

						dismissLoading();

						showError("", strMessage, new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling this error dialog closes the activity, because the
								// form cannot be prefilled.
								finish();
							}
						});
					}
				});

	}
	
	private void showNotInstallAlert(String strAppName){
		AlertDialog.Builder adb = new AlertDialog.Builder(_self);
		// Puts the app's display name in place of the ==APPNAME== placeholder in the message.
		String strmsg = getResources().getString(R.string.shareappnotinstalled).replace("==APPNAME==", strAppName);
		
		adb.setMessage(strmsg);
		adb.setPositiveButton(R.string.btnConfirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog ad = adb.create();
		ad.show();
		
	}
	
	/**
	 * Writes the bitmap as a PNG to DCIM/ME/IMG_<currentDateandTime>.png on external storage, so
	 * currentDateandTime must be set before calling. It then shows a success or failure dialog.
	 */
	private void saveBitmap(Bitmap bitmap) {
		showLoading("", getString(R.string.loading), null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		String sub = "/DCIM/ME";
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String ex = filePath + sub + "/IMG_" + currentDateandTime + ".png";
		System.out.println(ex);

		File f = new File(ex);
		
        try {
			File outFile = new File(filePath + sub);
			if (!outFile.exists()) {
				// Creates the DCIM/ME folder on first use.
				outFile.mkdirs();
			}
			f.createNewFile();
			
			RandomAccessFile randomAccessFile = new RandomAccessFile(f, "rw");
			FileChannel wChannel = randomAccessFile.getChannel();
			OutputStream os = Channels.newOutputStream(wChannel);
			os.write(bytes.toByteArray());
	        wChannel.close();
	        randomAccessFile.close();
	        // Asks the media scanner to index the new file so gallery apps can list it.
	        MediaScannerConnection.scanFile(this, new String[] { ex.toString() }, null, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.sony_camera_photo_save_success);
			builder.setPositiveButton(R.string.btnConfirm,
					new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int id) {
		            	  dialog.cancel();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();

		} catch (IOException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.sony_camera_photo_save_fail);
			builder.setPositiveButton(R.string.btnConfirm,
					new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int id) {
		            	  dialog.cancel();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			e.printStackTrace();
		}
		// Runs on both the success and the failure path, after the result dialog is shown.
		dismissLoading();
	}

	/**
	 * Handles only the newly checked button. The setChecked(false) it makes on the other button
	 * triggers another callback with isChecked false, which does nothing. It also runs when
	 * onCreate and initData check a button in code.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rbWalk: {
			if (isChecked) {
				rbMail.setChecked(false);
				edtAddress.setVisibility(View.INVISIBLE);
				edtEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
			break;
		}
		case R.id.rbMail: {
			if (isChecked) {
				rbWalk.setChecked(false);
				edtAddress.setVisibility(View.VISIBLE);
				edtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
			break;
		}
		default:
			break;
		}

	}
}
