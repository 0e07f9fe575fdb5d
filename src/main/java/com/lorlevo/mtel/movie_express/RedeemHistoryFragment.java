/*
 * Shows the redeem items the user has redeemed once three asynchronous loads have finished.
 * onStart calls loadData, which shows a loading dialog and starts the ad source, ad list and
 * passport redeem item requests. Each callback marks its slot in isCalled and calls
 * checkCompleted. When all three slots are true, checkCompleted dismisses the dialog and posts UI
 * work that starts the ad, filters the downloaded items by the IDs held in MERedeemHistory, and
 * fills the ListView or shows the no-data view. Tapping a row opens the item detail when logged
 * in, otherwise the login screen.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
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
import com.lorlevo.mtel.movie_express.mepp.MERedeemHistory;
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

public class RedeemHistoryFragment extends _AbstractFragment {
	public ADView adView;
	public MERedeemHistory userRedeemHistory;
	/**
	 * Slot 0 tracks the ad source request, slot 1 the ad list request and slot 2 the passport
	 * redeem item list request.
	 */
	private boolean isCalling[] = new boolean[] { false, false, false };
	private boolean isCalled[] = new boolean[] { false, false, false };
	public ViewGroup parentView;
	LayoutInflater inflater;
	/**
	 * Holds the full item list from the passport callback, which replaces the reference and may
	 * set it to null.
	 */
	public List<RedeemItemBean> redeemItemList = new ArrayList<RedeemItemBean>();

	LinearLayout llNoDataView;

	ListView lvRedeemItem;
	TextView txtNoData;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup vw = (ViewGroup) inflater.inflate(
				R.layout.fragment_redeemitemlist, null);

		adView = (ADView) vw.findViewById(R.id.adView);
		if (adView != null) {
			// The ad taker is attached here, before loadData requests ads, so checkCompleted can
			// later switch and start the ad.
			adView.setADTaker(rat.getADTaker());
		}

		lvRedeemItem = (ListView) vw.findViewById(R.id.lstRList);
		llNoDataView = (LinearLayout) vw.findViewById(R.id.llNoDataView);
		txtNoData = (TextView) vw.findViewById(R.id.txtNoData);

		// Kept for RedeemItemListAdapter.getView, which inflates rows with it.
		this.inflater = inflater;
		this.parentView = vw;

		// The history is read in checkCompleted to pick which downloaded items belong to the user.
		this.userRedeemHistory = new MERedeemHistory(this.getActivity());

		return vw;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so coming back to the fragment issues all three requests again.
		loadData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Only logs a debug warning; attaching goes on for any activity type.
		if (!(activity instanceof RedeemActivity)) {
			if (ResourceTaker.ISDEBUG) {
				Log.w(getClass().getName(),
						"The parent activity is not RedeemActivity! It is "
								+ activity.getClass().getName());
			}
		}

		Intent intent = activity.getIntent();
		Bundle data = intent.getExtras();
	}

	private void loadData() {
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);

		// The isCalling slot stores the boolean returned by getData. Success and failure both set
		// isCalled[0], so a failed ad source still counts as done.
		isCalling[0] = rat.getADSourceTaker().getData(
				new BasicCallBack<Map<String, String>>() {
					@Override
					public void recivedData(Map<String, String> adSource) {
						isCalling[0] = false;
						isCalled[0] = true;
						if (ResourceTaker.ISDEBUG) {
							// The ADSOURCE and ADPARAM keys logged here are read again in
							// checkCompleted through getCurrentData.
							Log.i(getClass().getName(), "ADSource: "
									+ adSource.get("ADSOURCE") + " ID: "
									+ adSource.get("ADPARAM"));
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

		// Like slot 0, a failure still marks the ad list as done, so ads never block the item
		// list.
		isCalling[1] = rat.getADTaker().getData(
				new BasicCallBack<List<ADBean>>() {
					@Override
					public void recivedData(List<ADBean> adBeans) {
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

		// Set directly, because the result of getRedeemItemList is not stored.
		isCalling[2] = true;
		rat.getPassport().getRedeemItemList(2,
				new BasicCallBack<List<RedeemItemBean>>() {
					@Override
					public void recivedData(List<RedeemItemBean> itemList) {
						// May assign null; checkCompleted checks for null before filtering.
						redeemItemList = itemList;
						if (ResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(),
									"redeemItemList got: "
											+ (redeemItemList != null ? redeemItemList
													.size() : "null"));
						}
						isCalling[2] = false;
						isCalled[2] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (ResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "redeemItemList fail: "
									+ ex);
						}

						// getResources needs an attached activity, so nothing is shown once the
						// fragment has left.
						if (_self.isDetached() || _self.getActivity() == null) {
							return;
						}

						// Defaults to the unknown loading error. For example, a
						// SocketTimeoutException gives the network timeout text and an
						// UnknownHostException gives the no-network text.
						String strMessage = getResources().getString(
								R.string.error_unknown_loading);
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

						// Cancelling the error dialog also dismisses the loading dialog opened in
						// loadData.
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

	private void checkCompleted() {
		// Callbacks can arrive after the fragment detaches; touching views or resources then would
		// fail.
		if (_self.isDetached() || _self.getActivity() == null) {
			return;
		}

		// Only the last of the three callbacks to arrive gets past this check and builds the
		// screen.
		if (isCalled[0] && isCalled[1] && isCalled[2]) {
			dismissLoading();
			// The UI work is posted through the handler. Its run method checks attachment again,
			// because the fragment can detach between post and run.
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					if (_self.isDetached() || _self.getActivity() == null) {
						// The second check.

						return;
					}

					FlurryAgent.logEvent("Redeem Record");

					if (adView != null) {
						ADSourceTaker adsTaker = rat.getADSourceTaker();
						// If no ad source data is held, a fixed placeholder source is used
						// instead.
						Map<String, String> mpADS = (Map<String, String>) adsTaker
								.getCurrentData();
						if (mpADS != null) {
							adView.switchADSource(_activity,
									mpADS.get("ADSOURCE"),
									mpADS.get("ADPARAM"));
						} else {
							adView.switchADSource(_activity, "MTELAD",
									"APP_PLACEHOLDER_ID");
						}

						adView.startAD();
					}

					List<String> userRedeemItemIDList = userRedeemHistory
							.getRedeemItemIDList();
					List<String> userUsedRedeemItemIDList = userRedeemHistory
							.getUsedRedeemItemIDList();
					List<RedeemItemBean> userRedeemItemList = new ArrayList<RedeemItemBean>();
					List<RedeemItemBean> userUsedRedeemItemList = new ArrayList<RedeemItemBean>();

					// If the user has no redeemed IDs, or the download is null or empty, the list
					// stays empty and the no-data view is shown.
					if (userRedeemItemIDList.size() > 0
							&& redeemItemList != null && redeemItemList.size() > 0) {
						for (RedeemItemBean item : redeemItemList) {
							// An item is kept when its strId is among the user's redeemed IDs. For
							// example, with downloaded IDs A, B and C and history IDs A and C, the
							// list shows A and C in download order.
							if (userRedeemItemIDList.contains(item.strId)) {
								userRedeemItemList.add(item);
							}

							if (userUsedRedeemItemIDList.contains(item.strId)) {
								userUsedRedeemItemList.add(item);
							}
						}
					}

					if (userRedeemItemList != null
							&& userRedeemItemList.size() > 0) {
						// A new adapter is set on each completion, so a reload replaces the rows.
						lvRedeemItem.setVisibility(View.VISIBLE);
						llNoDataView.setVisibility(View.GONE);
						lvRedeemItem
								.setAdapter(new RedeemItemListAdapter(
										userRedeemItemList));
					} else {
						lvRedeemItem.setVisibility(View.GONE);
						txtNoData.setText(R.string.nodata_redeemrecord);
						llNoDataView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Binds the filtered items to list rows. Each row is recycled through convertView and rebound
	 * in full on each call.
	 */
	private class RedeemItemListAdapter extends BaseAdapter {
		List<RedeemItemBean> userRedeemItemList;

		public RedeemItemListAdapter(List<RedeemItemBean> userRedeemItemList) {
			super();

			this.userRedeemItemList = userRedeemItemList;
		}

		@Override
		public int getCount() {
			return userRedeemItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// convertView为null的时候初始化convertView。
				view = inflater.inflate(R.layout.listitem_redeemitem, null);
			}

			final ImageView imgPoster = (ImageView) view
					.findViewById(R.id.imgPoster);
			final TextView txtRedeemItemName = (TextView) view
					.findViewById(R.id.txtRedeemItemName);
			final TextView txtPointNeededText = (TextView) view
					.findViewById(R.id.txtPointNeededText);
			final TextView txtPointNeeded = (TextView) view
					.findViewById(R.id.txtPointNeeded);
			final TextView txtSoldOut = (TextView) view
					.findViewById(R.id.txtSoldOut);
			// Hidden first, because a recycled row may still show the label from an earlier item.
			txtSoldOut.setVisibility(View.GONE);

			// position comes from ListView and stays below getCount, so get does not go out of
			// range.
			RedeemItemBean item = userRedeemItemList.get(position);

			final String strItemId = item.strId;
			final String strItemName = item.strName;
			final int intPointNeeded = item.intPointsNeed;
			final String strImageIcon = item.strImageIcon;

			// The shared image loader is set up again for every row before each load.
			imageLoader.setDefaultImageResources(R.drawable.poster_default_small);

			Rect rect = rat.resizeImageView(imgPoster,
					R.drawable.poster_default_small);
			imgPoster.setAdjustViewBounds(false);
			imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);

			((ImageFetcher) imageLoader).setImageSize(rect.bottom);
			imageLoader.setImageFadeIn(false);
			imageLoader.setLoadingImage(R.drawable.poster_default_small);
			imageLoader.loadImage(strImageIcon, imgPoster);

			txtRedeemItemName.setText(strItemName);
			txtPointNeeded.setText("" + intPointNeeded);

			// Sold out is checked before already redeemed. For example, intItemsLeft 0 with
			// intUserUsedRedeem 2 shows the all-items-redeemed text, and both point labels turn
			// grey.
			if (item.intItemsLeft == 0) {
				// Sold out !
				txtSoldOut.setVisibility(View.VISIBLE);
				txtSoldOut.setText(R.string.redeem_allitemareredeemed);
				txtPointNeededText.setTextColor(_self.getResources().getColor(
						R.color.grey));
				txtPointNeeded.setTextColor(_self.getResources().getColor(
						R.color.grey));
			} else if (item.intUserUsedRedeem > 0) {
				// Already redeemed by the user
				txtSoldOut.setVisibility(View.VISIBLE);
				txtSoldOut.setText(R.string.redeem_redeemalready);
				txtPointNeededText.setTextColor(_self.getResources().getColor(
						R.color.grey));
				txtPointNeeded.setTextColor(_self.getResources().getColor(
						R.color.grey));
			} else {
				// Restores cyan, since a recycled row may still carry grey from a sold-out item.
				txtSoldOut.setVisibility(View.GONE);
				txtPointNeededText.setTextColor(_self.getResources().getColor(
						R.color.cyan));
				txtPointNeeded.setTextColor(_self.getResources().getColor(
						R.color.cyan));
			}

			// The listener is replaced on every bind, so a recycled row opens the item it now
			// shows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both branches start their activity with request code 3000; only the
					// logged-in branch passes REDEEMITEMID.
					if (rat.getPassport().isMPassportLogin()) {
						Intent in = new Intent(getActivity(),
								RedeemItemDetailActivity.class);
						in.putExtra("REDEEMITEMID", strItemId);
						startActivityForResult(in, 3000);
						return;
					}

					Intent in = new Intent(getActivity(),
							FBUserLoginActivity.class);

					startActivityForResult(in, 3000);
				}
			});

			return view;
		}
	}
}
