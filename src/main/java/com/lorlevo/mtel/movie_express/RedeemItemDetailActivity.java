/*
 * Shows one redeemable offer, chosen by an id passed in the launching intent, under a header with
 * the user's profile picture, nickname and point balance. onCreate reads the id, builds the views
 * and calls initData, which starts three passport requests (item list, profile, point balance).
 * Each success marks its slot in isCalled and calls checkCompleted; once all three are marked,
 * that method posts the view filling and the redeem button wiring to _Handler. The button moves
 * from redeem (with a point check and confirmation) to use-offer (a PIN dialog) to a used state.
 * The bnCall flags choose the result code that is set when the user leaves with back.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.mepp.MERedeemHistory;
import com.lorlevo.mtel.movie_express.mepp.MESubmitStatus;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.RedeemItemBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;

public class RedeemItemDetailActivity extends _AbstractActivity {
	
	public static final int REQUESTCODE = 4000;
	
	/**
	 * Set as the activity result on back when an item was redeemed during this visit;
	 * RESULTCODE_USEREDEEM is checked first and wins when an offer was also used.
	 */
	public static final int RESULTCODE_REDEEM = 4001;
	
	public static final int RESULTCODE_USEREDEEM = 4002;
	
	/**
	 * Intent extra key for the item id; its value is compared with RedeemItemBean.strId to pick
	 * the item to show.
	 */
	public static final String EXTRA_REDEEMITEMID = "REDEEMITEMID";
	
	public MyInfoBean myInfo = null;
	
	/**
	 * Request slots are indexed 0 = item list, 1 = profile, 2 = point balance. isCalled turns true
	 * only on success, and checkCompleted tests only isCalled, so a failed request leaves the
	 * detail unfilled.
	 */
	private boolean[] isCalling = new boolean[] { false, false, false };
	private boolean[] isCalled = new boolean[] { false, false, false };
	
	/**
	 * Null until getMEPoint answers. After a successful redeem it is lowered locally, so a balance
	 * of 500 and a cost of 200 leaves 300 without a new request.
	 */
	public Integer intMyPoint = null;
	
	/**
	 * Replaced by whatever the list callback delivers, including null; checkCompleted checks for
	 * null and for an empty list before it searches.
	 */
	public List<RedeemItemBean> redeemItemList = new ArrayList<RedeemItemBean>();
	
	public ImageView imgFBImage;
	public TextView txtNickname;
	public TextView txtUserPoint;
	public TextView txtRedeemItemDetail;
	public ImageView imgRedeemItem;
	public TextView btnMovieDetail; //Movie launch button
	public TextView btnOne; //Other link
	public ImageView imgExtraIcon;
	public TextView txtPointNeeded;
	public TextView btnRedeem;
	

	
	/**
	 * Set by the success callbacks of redeem and useRedeem and read only when leaving, to choose
	 * the result code.
	 */
	public boolean bnCallRedeemed = false;
	public boolean bnCallUseRedeemed = false;
	/**
	 * Stays null when the intent has no extras; in that case only the profile header is filled and
	 * no item is shown.
	 */
	public String strRedeemItemId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init view
		ScreenOrientation.wrap(this).requestSensorPortrait();
		// Full screen window
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		// init data
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			strRedeemItemId = extras.getString(EXTRA_REDEEMITEMID);
		}
		
		// Fade-in is turned off on the shared loader before the profile image loads;
		// checkCompleted sets it off again before the poster loads.
		imageLoader.setImageFadeIn(false);

		// Views must be looked up before initData, because the request callbacks end in
		// checkCompleted, which writes into these fields.
		buildLayout();
		initData();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "on KeyBack");
		// Only the first back event (repeat count 0) sets a result; the super call still handles
		// the key, so the activity closes as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (bnCallUseRedeemed) {
				setResult(RESULTCODE_USEREDEEM);
			} else if (bnCallRedeemed) {
				setResult(RESULTCODE_REDEEM);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void buildLayout() {
		setContentView(R.layout.activity_redeemitemdetail);
		// Uses the same result-code choice as onKeyDown, then finishes on its own because this is
		// a view click, not a key event.
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bnCallUseRedeemed) {
							setResult(RESULTCODE_USEREDEEM);
						} else if (bnCallRedeemed) {
							setResult(RESULTCODE_REDEEM);
						}
						finish();
					}
				});
		imgFBImage = (ImageView)findViewById(R.id.imgFBImage);
		txtNickname = (TextView)findViewById(R.id.txtNickname);
		txtUserPoint = (TextView)findViewById(R.id.txtUserPoint);
		txtRedeemItemDetail = (TextView)findViewById(R.id.txtRedeemItemDetail);
		imgRedeemItem = (ImageView) findViewById(R.id.imgRedeemItem);
		btnMovieDetail = (TextView)findViewById(R.id.btnMovieDetail);
		btnOne = (TextView)findViewById(R.id.btnOne);
		imgExtraIcon = (ImageView)findViewById(R.id.imgExtraIcon);
		txtPointNeeded = (TextView)findViewById(R.id.txtPointNeeded);
		btnRedeem = (TextView) findViewById(R.id.btnRedeem);
		
		
	}

	/**
	 * Starts all three requests together under one loading dialog. The order in which they
	 * complete does not matter, because every success calls checkCompleted and nothing happens
	 * until all three isCalled slots are set. Each failure turns the exception class into a
	 * message resource and falls back to the generic loading error.
	 */
	private void initData() {
		// get data
		
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		
		
		isCalling[0] = true;
		rat.getPassport().getRedeemItemList(2, new BasicCallBack<List<RedeemItemBean>>() {
			
			@Override
			public void recivedData(List<RedeemItemBean> list) {
				
				redeemItemList = list;
				
				if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "redeemItemList got: " + (redeemItemList != null ? redeemItemList.size() : "null"));
				
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
			
			@Override
			public void onFail(final Exception e) {
				if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "redeemItemList fail: " + e);
				
				String strMsg = getResources().getString(R.string.error_unknown_loading);
				
				if (e instanceof SocketTimeoutException) {
					strMsg = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof UnknownHostException) {
					strMsg = getResources().getString(R.string.error_no_network);
				} else if (e instanceof SocketException) {
					strMsg = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof HttpHostConnectException) {
					strMsg = getResources().getString(R.string.error_server_maintain);
				}
				
				// A failure of the list request only dismisses the loading dialog when the error
				// is cancelled, so the activity stays open without item content.
				showError("", strMsg, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dismissLoading();
					}
				});
				
				
			}
		});
		
		
		isCalling[1] = true;
		rat.getPassport().getMyProfile(new BasicCallBack<MyInfoBean>() {
			
			@Override
			public void recivedData(MyInfoBean info) {
				
				if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "My Info got: " + (info != null ? "not null" : "null"));
				
				myInfo = info;
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
			
			@Override
			public void onFail(final Exception e) {
				String strMsg = getResources().getString(R.string.error_unknown_loading);
				
				if (e instanceof SocketTimeoutException) {
					strMsg = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof UnknownHostException) {
					strMsg = getResources().getString(R.string.error_no_network);
				} else if (e instanceof SocketException) {
					strMsg = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof HttpHostConnectException) {
					strMsg = getResources().getString(R.string.error_server_maintain);
				}
				
				// Without a profile the header cannot be filled, so cancelling this error closes
				// the activity.
				showError("", strMsg, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
		
		
		isCalling[2] = true;
		rat.getPassport().getMEPoint(new BasicCallBack<Integer>() {
			
			@Override
			public void recivedData(Integer point) {
				
				intMyPoint = point;
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}
			
			@Override
			public void onFail(final Exception e) {
				
				String strMsg = getResources().getString(R.string.error_unknown_loading);
				
				if (e instanceof SocketTimeoutException) {
					strMsg = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof UnknownHostException) {
					strMsg = getResources().getString(R.string.error_no_network);
				} else if (e instanceof SocketException) {
					strMsg = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof HttpHostConnectException) {
					strMsg = getResources().getString(R.string.error_server_maintain);
				}
				
				// The balance is needed for the header and for the redeem check, so cancelling
				// this error also closes the activity.
				showError("", strMsg, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
		
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Before all three requests have succeeded this does nothing. After that, every resume
		// fills the views again from the current fields, including counters changed locally by
		// redeem or use.
		checkCompleted();
		
	}
	
	/**
	 * The work is posted to _Handler so the view updates run through that handler even when a
	 * network callback calls this method. The block reads myInfo and intMyPoint directly, so it
	 * depends on the profile and point callbacks having delivered non-null values.
	 */
	private void checkCompleted() {
		if (isCalled[0] && isCalled[1] & isCalled[2]) {
			_Handler.post(new Runnable() {
				public void run() {
					dismissLoading();
					
					FlurryAgent.logEvent("Jetso Detail");
					
					
					// Set FB image
					String strFBImageUrl = rat.getPassbook().getMPassportDomain() + "/java/mepassport/" + "getuserimage.image";
					
					if ("getuserimage.image".toLowerCase().equals("http://"))
						strFBImageUrl = "getuserimage.image";
					
					strFBImageUrl += "?uid=" + myInfo.strUserId;
					
					
					imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);
					imageLoader.DisplayImage(strFBImageUrl, imgFBImage);
					// The contains check keeps the view from being added twice when this block
					// runs again on a later resume.
					if (!alImageViewNeedRecycle.contains(imgFBImage))
						alImageViewNeedRecycle.add(imgFBImage);
					
					String strUserName = myInfo.strName;
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "strUserName: " + myInfo.strName);
					
					
					
					
					
					// Set user name
					txtNickname.setText(strUserName);
					
					// Set user point
					txtUserPoint.setText("" + intMyPoint.intValue());
					
					// An item is shown only when a non-empty id was passed and the list has at
					// least one entry.
					if (strRedeemItemId != null && !strRedeemItemId.equals("") &&
							redeemItemList != null && redeemItemList.size() > 0) {
						
						boolean bnItemFound = false;
						
						
						
						// Linear search for the first item whose strId equals the requested id.
						// Items that do not match are skipped with continue, and the break after
						// the match means later duplicates are ignored. If nothing matches, the
						// item views keep their layout state.
						for (final RedeemItemBean item : redeemItemList) {
							
							if (strRedeemItemId.equals(item.strId)) {
								bnItemFound = true;
							} else {
								continue;
							}
							
							// Copied into final locals so the click listeners and callbacks
							// created below can capture them.
							final String strItemId = item.strId;
							final String strItemName = item.strName;
							final int intPointNeeded = item.intPointsNeed;
							String strItemDetail = item.strDetail;
							String strImagePoster = item.strImagePoster;
							String strButtonOne = item.strButton1Name;
							final String strButtonOneUrl = item.strButton1Url;
							final String strMovieId = item.strMovieId;
							String strExtraPointIcon = item.strExtraPointIcon;
							final String strRedeemedMessage = item.strRedeemedMessage;
							
							// Set item detail
							txtRedeemItemDetail.setText(strItemDetail);
							
							
							// Load item image
							imageLoader.setDefaultImageResources(R.drawable.poster_default_small);
							
							// The view is sized from the default poster drawable, and the bottom
							// of the returned rect becomes the fetcher's target image size. This
							// cast needs imageLoader to be an ImageFetcher.
							Rect rect = rat.resizeImageView(imgRedeemItem, R.drawable.poster_default_small);
							
							imgRedeemItem.setAdjustViewBounds(false);
							imgRedeemItem.setScaleType(ImageView.ScaleType.FIT_CENTER);

							
							((ImageFetcher)imageLoader).setImageSize(rect.bottom);
							
							imageLoader.setImageFadeIn(false);
							imageLoader.setLoadingImage(R.drawable.poster_default_small);
							imageLoader.loadImage(strImagePoster, imgRedeemItem);
							if (!alImageViewNeedRecycle.contains(imgRedeemItem))
								alImageViewNeedRecycle.add(imgRedeemItem);
							
							// Set point needed
							txtPointNeeded.setText("" + intPointNeeded);
							
							

							
							// Movie launch button
							if (strMovieId != null && !strMovieId.equals("")) {
								// Shown only when the item links a movie. A click opens
								// MovieDetailActivity in mode 0 with the movie id passed as
								// SHOWID.
								btnMovieDetail.setVisibility(View.VISIBLE);
								btnMovieDetail.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {

										Intent in = new Intent(_self, MovieDetailActivity.class);
										in.putExtra("MODE", 0);
										in.putExtra("SHOWID", strMovieId);
										in.putExtra("From", "Other");
										startActivity(in);										
									}
								});
							}
							
							// Other link button
							if (strButtonOne != null && !strButtonOne.equals("") &&
									strButtonOneUrl != null && !strButtonOneUrl.equals("")) {
								
								// Needs both a label and a URL. A click opens WebActivity on that
								// URL with CONTROL set to true.
								btnOne.setVisibility(View.VISIBLE);
								btnOne.setText(strButtonOne);
								btnOne.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										Intent in = new Intent(_self, WebActivity.class);
										in.putExtra("URL", strButtonOneUrl);
										in.putExtra("CONTROL", new Boolean(true));
										startActivity(in);
										
									}
								});
							}
							
							// Set ExtraIcon image
							if (strExtraPointIcon != null && !strExtraPointIcon.equals("")) {
								if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "strExtraPointIcon: " + strExtraPointIcon);
								imageLoader.loadImage(strExtraPointIcon, imgExtraIcon);
								if (!alImageViewNeedRecycle.contains(imgExtraIcon))
									alImageViewNeedRecycle.add(imgExtraIcon);
								// The icon becomes visible only when the item has an icon URL;
								// otherwise INVISIBLE hides it but keeps its space in the layout.
								imgExtraIcon.setVisibility(View.VISIBLE);
							} else {
								imgExtraIcon.setVisibility(View.INVISIBLE);
							}
							
							
							
							// Detect button state
							
							// No items left
							if (item.intItemsLeft == 0) {
								btnRedeem.setBackgroundResource(R.drawable.btn_03_off);
								
							// Redeemed and used
							} else if (item.intUserUsedRedeem > 0) {
								btnRedeem.setBackgroundResource(R.drawable.btn_03_off);
								btnRedeem.setText(R.string.redeem_redeemalready);
								
							// Redeemed not used
							} else if (item.intRedeemedItems > 0) {
								
								// Redeemed but not used: the detail text becomes the item's
								// redeemed message, and a click asks for the PIN.
								btnRedeem.setText(R.string.redeem_useoffer);
								txtRedeemItemDetail.setText(strRedeemedMessage);
								
								btnRedeem.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										PinAlertDialog pinDialog = new PinAlertDialog(_self, item);
										pinDialog.show();
									}
								});
								
							// Normal redeem or redeem offer
							} else {
								// Redeemable: a click compares the balance with the cost, and an
								// equal balance counts as enough. With 200 points, an item costing
								// 200 opens the confirmation; one costing 201 opens the not-enough
								// dialog.
								btnRedeem.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										FlurryAgent.logEvent("Action - Click Redeem button");
										
										// Normal redeem
										if (intMyPoint.intValue() >= intPointNeeded) {
											AlertDialog.Builder alertBldr = new AlertDialog.Builder(_self);
											String str = getResources().getString(R.string.redeem_confirmredemption);
											// Fills both placeholders in the resource text. A cost
											// of 200 turns %%POINT%% into 200, and %%REDEEMNAME%%
											// becomes the item name.
											str = str.replace("%%POINT%%", "" + intPointNeeded).replace("%%REDEEMNAME%%", strItemName);
											alertBldr.setMessage(str);
											alertBldr.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(final DialogInterface dialog, int which) {
													
													showLoading(R.string.loading, R.string.loading_msg_submit, null);
													
													// State and views change only when the server
													// answers true.
													rat.getPassport().redeem(strItemId, new BasicCallBack<Boolean>() {
														
														@Override
														public void recivedData(Boolean bln) {
															
															if (bln) {
																dismissLoading();
																// The flag and the counter are updated before the UI
																// work is posted, so the result code and any later
																// rerun of checkCompleted see the redeemed state.
																bnCallRedeemed = true;
																item.intRedeemedItems++;
																_Handler.post(new Runnable() {
																	
																	@Override
																	public void run() {
																		
																		dialog.dismiss();
																		
																		// Stores the id in the local redeem history, then
																		// lowers the balance by the cost.
																		MERedeemHistory history = new MERedeemHistory(_self);
																		history.addRedeemItemID(strItemId);
																		
																		// Minus my point
																		intMyPoint = new Integer(intMyPoint.intValue() - intPointNeeded);
																		// Concatenating with an empty string passes text;
																		// setText with a bare int would treat the number as
																		// a string resource id.
																		txtUserPoint.setText("" + intMyPoint.intValue());
																		
																		// Switch the button to use the offer
																		txtRedeemItemDetail.setText(strRedeemedMessage);
																		btnRedeem.setText(R.string.redeem_useoffer);
																		// The listener is swapped so the next click asks for
																		// the PIN instead of redeeming again.
																		btnRedeem.setOnClickListener(new View.OnClickListener() {
																			
																			@Override
																			public void onClick(View v) {
																				
																				PinAlertDialog pinDialog = new PinAlertDialog(_self, item);
																				pinDialog.show();
																			}
																		});
																		
																		AlertDialog.Builder ab = new AlertDialog.Builder(_self);
																		ab.setMessage(R.string.redeem_useoffersuccess);
																		ab.setPositiveButton(R.string.btnConfirm,
																				new DialogInterface.OnClickListener() {
																					public void onClick(DialogInterface dialog,
																							int sumthin) {
																						dialog.dismiss();
																						
																					}
																				});
																			ab.show();
																		
																		
																		// Passes the redeemed item, together with the
																		// passport, to MESubmitStatus.
																		MESubmitStatus submitStatus = new MESubmitStatus(_self, rat.getPassport());
																		submitStatus.redeemItem(item);
																		
																		FlurryAgent.logEvent("Action - Redeem");
																		
																	}
																});
															}
														}
														
														@Override
														public void onFail(final Exception e) {
								
															// Both the loading dialog and the confirmation
															// dialog close. An MPassportException supplies its
															// own error message in place of a network message.
															dismissLoading();
															
															dialog.dismiss();
															String strMsg = getResources().getString(R.string.error_unknown_loading);
															
															if (e instanceof MPassportException) {
																MPassportException passportException = (MPassportException)e;
																strMsg = passportException.getErrorMessage();
																if (_AbstractResourceTaker.ISDEBUG) Log.e(getClass().getName(), "redeem fail message: " + strMsg + " code: " + passportException.getErrorCode());
															} else if (e instanceof SocketTimeoutException) {
																strMsg = getResources().getString(R.string.error_network_timeout);
															} else if (e instanceof UnknownHostException) {
																strMsg = getResources().getString(R.string.error_no_network);
															} else if (e instanceof SocketException) {
																strMsg = getResources().getString(R.string.error_network_timeout);
															} else if (e instanceof HttpHostConnectException) {
																strMsg = getResources().getString(R.string.error_server_maintain);
															}
															
															if (_AbstractResourceTaker.ISDEBUG) Log.e(getClass().getName(), "redeem fail",
																	e);
															
															// Cancelling only closes the error; the button keeps
															// its redeem listener, so the user can try again.
															showError("", strMsg, new DialogInterface.OnCancelListener() {
																
																@Override
																public void onCancel(DialogInterface dialog) {
																}
															});
														}
													});	
													
												}
											});
											alertBldr.setNegativeButton(R.string.btnCancel,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int sumthin) {
															dialog.dismiss();
														}
													});
											alertBldr.show();
											
										} else {
											// Not enough points
											
											AlertDialog.Builder alertBldr = new AlertDialog.Builder(_self);
											alertBldr.setMessage(R.string.redeem_noenoughpoint);
											// Not enough points: an informational dialog whose
											// only button dismisses it.
											alertBldr.setNegativeButton(R.string.btnConfirm,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int sumthin) {
															dialog.dismiss();
														}
													});
											alertBldr.show();
										}
									}
								});
							}
							
							
							
							
							break;
						}
								
					}
					
					
					
				}
			});
		}
	}
	
	/**
	 * A dialog builder that asks for the PIN of a redeemed item and sends it with useRedeem; the
	 * caller must call show(). On success it marks the item as used and turns the redeem button
	 * off.
	 */
	private class PinAlertDialog extends AlertDialog.Builder {
		
		public PinAlertDialog(Context context, final RedeemItemBean item) {
			super(context);
			
			final String strItemId = item.strId;

			this.setTitle(R.string.redeem_enterpin);
			
			// Set an EditText view to get user input 
			final EditText input = new EditText(_self);
			// A numeric keypad with masked digits, and the length filter below caps the entry at
			// four characters. A shorter entry that is not empty still passes the check below.
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
			this.setView(input);
			this.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
				
					String str = input.getText().toString();
					if (str != null) {
						str.trim();
					}
					// An empty entry shows a prompt and returns without calling the server; the
					// PIN dialog itself still closes, because AlertDialog buttons dismiss by
					// default.
					if (str == null || str.length() <= 0) {
						AlertDialog.Builder ab = new AlertDialog.Builder(_self);
						ab.setMessage(R.string.redeem_entervalidpin);
						ab.setPositiveButton(R.string.btnConfirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int sumthin) {
										dialog.dismiss();

									}
								});
						ab.show();
						
						return;
					}
			
					showLoading(R.string.loading, R.string.loading_msg_submit, null);

					// The text of the field is read again here and sent together with the item id.
					rat.getPassport().useRedeem(input.getText().toString(), strItemId, new BasicCallBack<Boolean>() {

						@Override
						public void recivedData(Boolean result) {
							if (result) {
								
								// The flag, the used counter and the local history are updated in
								// the callback before the UI work is posted. The higher counter
								// makes a later checkCompleted rerun take the used branch.
								bnCallUseRedeemed = true;
								item.intUserUsedRedeem++;
								MERedeemHistory history = new MERedeemHistory(_self);
								history.addUsedRedeemItemID(strItemId);
								
								_Handler.post(new Runnable() {
									
									@Override
									public void run() {
										btnRedeem.setBackgroundResource(R.drawable.btn_03_off);
										btnRedeem.setText(R.string.redeem_redeemalready);
										// Removing the listener makes the button inert after the
										// offer is used.
										btnRedeem.setOnClickListener(null);
										
										dismissLoading();
										dialog.dismiss();
										AlertDialog.Builder ab = new AlertDialog.Builder(_self);
										ab.setMessage(R.string.redeem_useoffersuccess);
										ab.setPositiveButton(R.string.btnConfirm,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int sumthin) {
														dialog.dismiss();
													}
												});
										ab.show();
									}
								});
								
							}
						}

						@Override
						public void onFail(final Exception e) {
							// The same mapping as the redeem failure: a passport error message
							// first, then network exception types, then the generic loading error.
							dismissLoading();
							dialog.dismiss();
							String strMsg = getResources().getString(R.string.error_unknown_loading);
							
							if (e instanceof MPassportException) {
								MPassportException passportException = (MPassportException)e;
								strMsg = passportException.getErrorMessage();
								if (_AbstractResourceTaker.ISDEBUG) Log.e(getClass().getName(), "redeem fail message: " + strMsg + " code: " + passportException.getErrorCode());
							} else if (e instanceof SocketTimeoutException) {
								strMsg = getResources().getString(R.string.error_network_timeout);
							} else if (e instanceof UnknownHostException) {
								strMsg = getResources().getString(R.string.error_no_network);
							} else if (e instanceof SocketException) {
								strMsg = getResources().getString(R.string.error_network_timeout);
							} else if (e instanceof HttpHostConnectException) {
								strMsg = getResources().getString(R.string.error_server_maintain);
							}
							if (_AbstractResourceTaker.ISDEBUG) Log.e(getClass().getName(), "redeem fail",
									e);
							showError("", strMsg, new DialogInterface.OnCancelListener() {
												
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
						}
					});	
				}
			});
			// Cancel only closes the PIN dialog, and the button keeps its use-offer listener.
			this.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				  // Canceled.
					dialog.dismiss();
				}
			});
		}
	}
	
}
