/*
 * Shows the list of items that can be redeemed. On each start it shows a loading dialog and sends
 * three requests at once: the ad source, the ad list and the redeem item list. Each callback
 * updates its own slot in isCalling and isCalled, then calls checkCompleted. Once all three slots
 * have answered and the fragment is still attached, checkCompleted dismisses the dialog. It then
 * posts UI work that starts the ad view and either binds the list adapter or shows the no-data
 * panel. onCreateView must run before onStart, because the results are applied to the views it
 * looks up.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.RedeemItemBean;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class RedeemItemListFragment extends _AbstractFragment {

	ListView lvRedeemItem;

	LinearLayout llNoDataView;
	TextView txtNoData;
	LayoutInflater inflater;
	public ViewGroup parentView;

	/**
	 * Slot 0 is the ad source request, slot 1 the ad list and slot 2 the redeem item list.
	 * isCalled[i] turns true once request i has answered, and checkCompleted needs all three to be
	 * true.
	 */
	private boolean[] isCalling = { false, false, false };
	private boolean[] isCalled = { false, false, false };

	/**
	 * The list callback replaces this whole list, so it may become null. checkCompleted treats
	 * null the same as empty.
	 */
	public List<RedeemItemBean> redeemItemList = new ArrayList<RedeemItemBean>();
	public ADView adView;
	TextView txtUserPoint;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent. The inflater is kept so list rows can be
		// inflated later.
		ViewGroup vw = (ViewGroup) inflater.inflate(
				R.layout.fragment_redeemitemlist, null);
		adView = (ADView) vw.findViewById(R.id.adView);
		if (adView != null) {
			// The ad view is given the same taker that loadData queries in slot 1.
			adView.setADTaker(rat.getADTaker());
		}

		lvRedeemItem = (ListView) vw.findViewById(R.id.lstRList);
		llNoDataView = (LinearLayout) vw.findViewById(R.id.llNoDataView);
		txtNoData = (TextView) vw.findViewById(R.id.txtNoData);
		this.inflater = inflater;
		this.parentView = vw;
		// This is looked up in the host activity rather than in this fragment's layout, so it is
		// null if the activity has no such view.
		txtUserPoint = (TextView) getActivity().findViewById(
				R.id.txtUserPoint);
		return vw;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The image loader defaults are set before loadData, so rows built later use the small
		// poster placeholder with no fade.
		imageLoader.setDefaultImageResources(R.drawable.poster_default_small);
		imageLoader.setImageFadeIn(false);
		imageLoader.setLoadingImage(R.drawable.poster_default_small);

		loadData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This only logs a warning when ResourceTaker.ISDEBUG is set; any other host activity is
		// still accepted.
		if (!(activity instanceof RedeemActivity) && ResourceTaker.ISDEBUG) {
			Log.w(getClass().getName(),
							"The parent activity is not RedeemActivity! It is "
									+ activity.getClass().getName());
		}
		activity.getIntent().getExtras();
	}

	private void loadData() {

		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);

		// The value returned by getData becomes the in-flight flag for slot 0. A failure is stored
		// through rat.setLastError but still marks the slot as answered, so a failed ad source
		// does not hold back the list.
		isCalling[0] = rat.getADSourceTaker().getData(
				new BasicCallBack<Map<String, String>>() {

					@Override
					public void recivedData(Map<String, String> data) {
						isCalling[0] = false;
						isCalled[0] = true;
						if (ResourceTaker.ISDEBUG) {
							Log.i(getClass().getName(),
									"ADSource: " + data.get("ADSOURCE")
											+ " ID: " + data.get("ADPARAM"));
						}
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);

						isCalling[0] = false;
						isCalled[0] = true;

						checkCompleted();
					}
				});

		// The ad list follows the same pattern in slot 1: a failure is recorded and still counts
		// as answered.
		isCalling[1] = rat.getADTaker().getData(
				new BasicCallBack<List<ADBean>>() {

					@Override
					public void recivedData(List<ADBean> data) {
						isCalling[1] = false;
						isCalled[1] = true;

						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);

						isCalling[1] = false;
						isCalled[1] = true;

						checkCompleted();
					}
				});

		// getRedeemItemList returns nothing that is used here, so the in-flight flag for slot 2 is
		// set by hand.
		isCalling[2] = true;
		rat.getPassport().getRedeemItemList(2,
				new BasicCallBack<List<RedeemItemBean>>() {
					@Override
					public void recivedData(List<RedeemItemBean> data) {

						// data may be null. In that case the debug log prints "null" and
						// checkCompleted later shows the no-data panel.
						redeemItemList = data;
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"redeemItemList got: "
											+ (redeemItemList != null ? redeemItemList
													.size() : "null"));

						isCalling[2] = false;
						isCalled[2] = true;

						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "redeemItemList fail: "
									+ ex);

						// A detached fragment, or one with no activity, cannot read resources or
						// show a dialog, so the failure is dropped.
						if (_self.isDetached() || _self.getActivity() == null) {
							return;
						}

						String strMessage = getResources().getString(
								R.string.error_unknown_loading);

						// The exception type picks the message, and the first matching branch
						// wins. If none matches, the generic loading error stays.
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}

						// After a failure isCalled[2] stays false, so checkCompleted never reaches
						// its own dismissLoading. Cancelling this error dialog is what removes the
						// loading dialog.
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										dismissLoading();
									}
								});
					}
				});

	}

	/**
	 * Every callback calls this, so it can run several times. It only acts once all three slots
	 * have answered and the fragment is still attached.
	 */
	private void checkCompleted() {
		if (!_self.isDetached() && _self.getActivity() != null && isCalled[0]
				&& isCalled[1] && isCalled[2]) {
			dismissLoading();
			// The UI work is posted to _Handler. The attach check is repeated inside because the
			// fragment may detach between posting and running.
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					if (_self.isDetached() || _self.getActivity() == null) {
						return;
					}

					FlurryAgent.logEvent("Jetso List");

					if (adView != null) {
						// Set AD source here after the main UI has made
						ADSourceTaker adsTaker = rat.getADSourceTaker();
						@SuppressWarnings("unchecked")
						Map<String, String> mpADS = (Map<String, String>) adsTaker
								.getCurrentData();
						// getCurrentData holds the ad source map from the slot 0 request. When
						// that map is null, a fixed source name and parameter are used instead.
						if (mpADS != null) {
							adView.switchADSource(_activity,
									mpADS.get("ADSOURCE"),
									mpADS.get("ADPARAM"));
						} else {
							adView.switchADSource(_activity,
									"MTELAD",
									"YOUR_AD_APP_ID");
						}
						adView.startAD();
					}

					// A list that is null or empty hides the ListView and shows the no-data panel.
					if (redeemItemList != null && redeemItemList.size() > 0) {
						lvRedeemItem.setVisibility(View.VISIBLE);
						llNoDataView.setVisibility(View.GONE);
						
						lvRedeemItem
								.setAdapter(new BaseAdapter() {

									@Override
									public int getCount() {
										return redeemItemList.size();
									}

									@Override
									public Object getItem(int position) {
										// getItem returns the position, not the bean; rows read
										// redeemItemList directly.
										return position;
									}

									@Override
									public long getItemId(int position) {
										return position;
									}

									@Override
									public View getView(int position,
											View convertView, ViewGroup parent) {
										View view = convertView;
										// convertView is reused when one is given. That is why the
										// sold-out label and both text colours are set on every
										// call, not only after inflating.
										if (view == null) {
											view = inflater
													.inflate(
															R.layout.listitem_redeemitem,
															null);
										}

										ImageView imgPoster = (ImageView) view
												.findViewById(R.id.imgPoster);
										TextView txtRedeemItemName = (TextView) view
												.findViewById(R.id.txtRedeemItemName);
										// The name size is forced to 19sp on every bind, whatever
										// the layout says.
										txtRedeemItemName.setTextSize(
												TypedValue.COMPLEX_UNIT_SP,
												19);
										TextView txtPointNeededText = (TextView) view
												.findViewById(R.id.txtPointNeededText);
										TextView txtPointNeeded = (TextView) view
												.findViewById(R.id.txtPointNeeded);
										TextView txtSoldOut = (TextView) view
												.findViewById(R.id.txtSoldOut);
										txtSoldOut.setVisibility(View.GONE);
										
										RedeemItemBean item = redeemItemList.get(position);
										final String strItemId = item.strId;
										final String strItemName = item.strName;
										final int intPointNeeded = item.intPointsNeed;
										String strImageIcon = item.strImageIcon;

										// Set ImageView size
										Rect rect = rat
												.resizeImageView(
														imgPoster,
														R.drawable.poster_default_small);
										// The fetcher's image size comes from rect.bottom, which
										// resizeImageView returns for the placeholder drawable. It
										// is set just before loadImage.
										imgPoster.setAdjustViewBounds(false);
										imgPoster
												.setScaleType(ImageView.ScaleType.FIT_CENTER);
										((ImageFetcher) imageLoader)
												.setImageSize(rect.bottom);
										imageLoader.loadImage(strImageIcon,
												imgPoster);
										// A reused row brings back the same ImageView, so the
										// contains check adds each poster view to
										// alImageViewNeedRecycle only once.
										if (!alImageViewNeedRecycle
												.contains(imgPoster))
											alImageViewNeedRecycle
													.add(imgPoster);

										// Data Assign
										txtRedeemItemName.setText(strItemName);
										// The number is joined to an empty string so that setText
										// gets text. Passing a bare int would be read as a string
										// resource id.
										txtPointNeeded.setText(""
												+ intPointNeeded);

										// txtSoldOut
										if (item.intItemsLeft == 0) {// all the items are redeemed
											// The sold-out case is checked before the
											// redeemed-already case. So with 0 items left, the
											// sold-out text shows even if intUserUsedRedeem is 1.
											// Both cases turn the points grey; only a redeemable
											// item shows them in cyan.
											txtSoldOut.setVisibility(View.VISIBLE);
											txtSoldOut.setText(R.string.redeem_allitemareredeemed);
											txtPointNeededText.setTextColor(_self.getResources().getColor(R.color.grey));
											txtPointNeeded.setTextColor(_self.getResources().getColor(R.color.grey));
										} else if (item.intUserUsedRedeem > 0) { // if user ever redeemed
											txtSoldOut.setVisibility(View.VISIBLE);
											txtSoldOut.setText(R.string.redeem_redeemalready);
											txtPointNeededText.setTextColor(_self.getResources().getColor(R.color.grey));
											txtPointNeeded.setTextColor(_self.getResources().getColor(R.color.grey));
										} else { // Redeemable
											txtSoldOut.setVisibility(View.GONE);
											txtPointNeededText.setTextColor(_self.getResources().getColor(R.color.cyan));
											txtPointNeeded.setTextColor(_self.getResources().getColor(R.color.cyan));
										}	

										// The id is captured as final for the listener. Both
										// branches start with request code 3000. A logged-in user
										// with a valid session goes to the detail screen with
										// REDEEMITEMID; anyone else goes to the login activity.
										view.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Logged in users see the item detail, others go to login
												if (rat.getPassport()
														.isMPassportLogin()
														&& rat.isSessionValid()) {
														Intent in = new Intent(
																getActivity(),
																RedeemItemDetailActivity.class);
														in.putExtra(
																"REDEEMITEMID",
																strItemId);
														startActivityForResult(
																in,
																3000);
												} else {
													Intent in = new Intent(
															getActivity(),
															FBUserLoginActivity.class);
													startActivityForResult(
															in,
															3000);
												}
											}
										});

										return view;
									}

								});
					} else {
						// The no-data text is set here, each time the list turns out empty or
						// null.
						lvRedeemItem.setVisibility(View.GONE);
						txtNoData
								.setText(R.string.nodata_redeemitem);
						llNoDataView.setVisibility(View.VISIBLE);
					}						
				}
			});
		}
	}

}
