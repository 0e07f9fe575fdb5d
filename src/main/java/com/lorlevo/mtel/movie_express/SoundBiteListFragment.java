/*
 * Shows one movie's header details and a list of its highlighted user comments, for the movie id
 * passed in the fragment arguments. Each onStart shows a loading dialog and starts two
 * asynchronous requests, one for the movie database and one for the comment list. Each success
 * stores its result, sets its completion flag and calls checkCompleted. Once both flags are set,
 * checkCompleted posts a runnable that fills the header and, when the comment count is positive,
 * installs SoundBiteBaseAdapter before dismissing the dialog. A failure in either request shows an
 * error dialog whose cancel finishes the host activity.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.comment.HLCommentBean;
import com.lorlevo.mtel.movie_express.bean.comment.HLCommentListResp;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jodd.util.Base64;

import org.apache.http.conn.HttpHostConnectException;

public class SoundBiteListFragment extends _AbstractFragment {
	public static final String EXTRADATA_MOVIEID = "EXTRADATA_MOVIEID";
	/**
	 * Slot 0 tracks the movie database request and slot 1 the comment list request. isCalling
	 * holds getData's return value until the success callback clears it. isCalled turns true on
	 * success and is never reset.
	 */
	private boolean[] isCalling = { false, false, false };
	private boolean[] isCalled = { false, false, false };

	/**
	 * Replaced wholesale by the movie database callback. movieInfo is the entry keyed by
	 * strMovieId, so it is null before that callback runs or when the map has no such key.
	 */
	public Map<String, MovieInfo> movieInfoList = new HashMap<String, MovieInfo>();
	public MovieInfo movieInfo = null;
	/**
	 * Set by the comment list callback even when the response is null, as the debug logs allow.
	 */
	HLCommentListResp hlCommentListResp;

	View llMovieDetial;
	ImageView imgMovieDetial;
	TextView txtMovieTitle;
	TextView txtSynopsisDate;
	TextView txtSynopsisCategory;
	TextView txtSynopsisLanguage;
	ListView lvSoundBite;

	View txtMovieDetialAndSchedule;

	/**
	 * Kept from onCreateView so the adapter can inflate every row with the same inflater.
	 */
	public ViewGroup parentView;
	LayoutInflater inflater;

	/**
	 * Comes from the EXTRADATA_MOVIEID argument and stays null when the fragment has no arguments.
	 * It is passed unchanged to the comment request and to every activity launched here.
	 */
	String strMovieId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null)
			strMovieId = getArguments().getString(EXTRADATA_MOVIEID);

		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "SoundBiteListFragment strMovieId: "
					+ strMovieId);

		// The null root means the layout's own root layout params are not resolved against a
		// parent here.
		ViewGroup vw = (ViewGroup) inflater.inflate(
				R.layout.fragment_soundbitelist, null);

		llMovieDetial = vw.findViewById(R.id.llMovieDetial);
		imgMovieDetial = (ImageView) vw.findViewById(R.id.imgMovie);
		txtMovieTitle = (TextView) vw.findViewById(R.id.txtMovieTitle);
		txtSynopsisDate = (TextView) vw.findViewById(R.id.txtSynopsisDate);
		txtSynopsisCategory = (TextView) vw
				.findViewById(R.id.txtSynopsisCategory);
		txtSynopsisLanguage = (TextView) vw
				.findViewById(R.id.txtSynopsisLanguage);
		lvSoundBite = (ListView) vw.findViewById(R.id.lvSoundBite);

		txtMovieDetialAndSchedule = vw
				.findViewById(R.id.txtMovieDetialAndSchedule);
		// Opens movie detail with the same SHOWID and From extras as the adapter's footer row, but
		// without TARGETTAB.
		txtMovieDetialAndSchedule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), MovieDetailActivity.class);

				i.putExtra("SHOWID", strMovieId);
				i.putExtra("From", "Other");

				startActivity(i);
			}
		});

		this.inflater = inflater;
		parentView = vw;

		return vw;
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so returning to the fragment re-issues both requests and shows
		// the loading dialog again.
		loadData();
	}

	private void loadData() {

		// The dialog stays up until checkCompleted's runnable dismisses it, and that happens only
		// after both requests have succeeded.
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		// Movie DB Information

		isCalling[0] = rat.getMovieDBTaker().getData(
				new BasicCallBack<MovieDBUtil>() {
					@Override
					public void recivedData(MovieDBUtil movieDBUtil) {
						movieInfoList = movieDBUtil.getMovieInfo();
						movieInfo = movieInfoList.get(strMovieId);

						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "MovieDBUtil for "
									+ strMovieId + " got");

						// Clearing isCalling and setting isCalled before checkCompleted lets that
						// check count this request as done.
						isCalling[0] = false;

						isCalled[0] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);
						
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "Movie DB fail", ex);

						// Timeouts and other socket errors pick the timeout text and an unknown
						// host picks the no-network text. Anything unmatched keeps the generic
						// loading error.
						String strMessage = getResources().getString(
								R.string.error_unknown_loadingshow);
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


						// Cancelling this dialog finishes the host activity, so one failed request
						// ends the screen even when the other succeeded.
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface arg0) {
										getActivity().finish();

									}
								});
					}
				});

		// Highlight comment list

		isCalling[1] = rat.getHLCommentListTaker().getData(strMovieId,
				new BasicCallBack<HLCommentListResp>() {

					@Override
					public void recivedData(HLCommentListResp resp) {
						hlCommentListResp = resp;

						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "hlCommentListResp got for "+ strMovieId +": "+ (hlCommentListResp == null ? "null" : hlCommentListResp.count) );

						isCalling[1] = false;

						isCalled[1] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);
						
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "HLCommentList fail", ex);

						// Same message mapping and finish-on-cancel as the movie database failure
						// path.
						String strMessage = getResources().getString(
								R.string.error_unknown_loadingshow);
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


						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface arg0) {
										getActivity().finish();

									}
								});
					}
				});

	}

	/**
	 * Lists the comments followed by one footer row and also handles row taps, so checkCompleted
	 * registers the same instance as both adapter and click listener.
	 */
	private class SoundBiteBaseAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		HLCommentListResp hlCommentListResp;
		List<HLCommentBean> commentList;

		private SoundBiteBaseAdapter(HLCommentListResp hlCommentListResp) {
			if(hlCommentListResp == null)
				Log.d(getClass().getName(), "hlCommentListResp is null for "+ strMovieId );
			
			
			this.hlCommentListResp = hlCommentListResp;
			// Reads count and commentList straight from the response. checkCompleted only builds
			// this adapter after reading a positive count from it.
			this.commentList = hlCommentListResp.commentList;
		}

		@Override
		public int getCount() {
			// One extra row for the footer: a count of 3 gives 4 rows, positions 0 to 3.
			return hlCommentListResp.count + 1;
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
			// Positions inside commentList show a comment, and every later position gets the
			// footer layout. convertView is not reused, so each call inflates a fresh view.
			if (position < commentList.size()) {
				HLCommentBean comment = commentList.get(position);
				view = inflater.inflate(R.layout.listitem_soundbite, null);

				if (view != null) {
					view.findViewById(R.id.llPadding1);
					view.findViewById(R.id.llPadding2);

					View vwRightUsername = view.findViewById(R.id.vwRightUsername);
					View vwLeftUsername = view.findViewById(R.id.vwLeftUsername);
					
					// Every comment row shows the left username block and hides the right one.
					vwLeftUsername.setVisibility(View.VISIBLE);
					vwRightUsername.setVisibility(View.GONE);
					
					TextView txtCommentNickname = (TextView) view
							.findViewById(R.id.txtCommentNickname1);

					TextView txtComment = (TextView) view
							.findViewById(R.id.txtComment);

					ImageView[] imgRating = new ImageView[] {
							(ImageView) view.findViewById(R.id.imgRating1),
							(ImageView) view.findViewById(R.id.imgRating2),
							(ImageView) view.findViewById(R.id.imgRating3),
							(ImageView) view.findViewById(R.id.imgRating4),
							(ImageView) view.findViewById(R.id.imgRating5), };

					// The rate is converted to a Double and truncated toward zero, so 3.7 becomes
					// 3.
					int rating = Double.valueOf(comment.getRateFloat()).intValue();

					// Star i+1 is lit when i+1 <= rating. A rating of 3 lights stars 1 to 3 and
					// leaves 4 and 5 off; 0 or less leaves all off, and 5 or more lights all.
					for (int i = 0; i < imgRating.length; i++) {
						if (i + 1 <= rating) {
							imgRating[i].setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_star_on));
						}else{
							imgRating[i].setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_star_off));
						}
					}

					txtCommentNickname.setText(comment.getNickname());
					txtComment
							.setText("\"" + comment.getHighlightsummary() + "\"");
				}

			} else {
				view = inflater.inflate(R.layout.item_morecommentandschedule,
						null);
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses the same position split as getView. Comment rows open SoundBiteActivity with
			// the comment and movie ids, and the footer opens MovieDetailActivity with TARGETTAB
			// 1.
			if (position < commentList.size()) {
				HLCommentBean comment = commentList.get(position);
				Intent intent = new Intent(getActivity(),
						SoundBiteActivity.class);
				intent.putExtra("EXTRADATA_COMMENTID",
						comment.getCommentId());
				intent.putExtra("EXTRADATA_MOVIEID",
						strMovieId);
				getActivity().startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						MovieDetailActivity.class);
				intent.putExtra("TARGETTAB", 1);

				intent.putExtra("SHOWID", strMovieId);
				intent.putExtra("From", "Other");

				getActivity().startActivity(intent);
			}
		}

	}

	private void checkCompleted() {
		// Callbacks can arrive after the fragment is left, and rendering touches views and
		// resources, so it stops when the fragment is detached or has no activity.
		if(_self.isDetached() || _self.getActivity() == null)
			return;
			
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "checkCompleted: " + isCalled[0]
					+ ", " + isCalled[1]);

		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "checkCompleted: hlCommentListResp:" + (hlCommentListResp == null ? "null" : "not null"));
		
		// isCalled is never cleared. On a later onStart, the first success callback already finds
		// both flags set and renders alongside the other request's earlier result.
		if (isCalled[0] && isCalled[1]) {
			// The view updates are posted to _Handler rather than made inside the network
			// callback.
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					imgMovieDetial.setScaleType(ImageView.ScaleType.FIT_START);

					// posterurl and image hold Base64 text that is decoded, and the result is
					// handed to imageLoader. image is used when posterurl is null or empty.
					if (movieInfo.posterurl != null
							&& !movieInfo.posterurl.equals("")) {
						imageLoader
								.loadImage(new String(Base64.decode(movieInfo.posterurl)), imgMovieDetial);
					} else {
						imageLoader
								.loadImage(new String(Base64.decode(movieInfo.image)), imgMovieDetial);
					}
					// The contains check keeps repeated renders from adding the same ImageView to
					// the recycle list twice.
					if(!alImageViewNeedRecycle.contains(imgMovieDetial))
						alImageViewNeedRecycle.add(imgMovieDetial);
					
					txtMovieTitle.setText(movieInfo.title.trim());
					txtSynopsisDate.setText(movieInfo.date);
					txtSynopsisCategory.setText(movieInfo.category);
					txtSynopsisLanguage.setText(movieInfo.language);

					// With no comments the list keeps whatever adapter it already had, and the
					// loading dialog is still dismissed.
					if (hlCommentListResp.count > 0) {
						SoundBiteBaseAdapter adapter = new SoundBiteBaseAdapter(
								hlCommentListResp);
						
						// Detaching and invalidating first drops rows built by an earlier load
						// before the new adapter is attached.
						lvSoundBite.setAdapter(null);
						lvSoundBite.invalidateViews();
						
						lvSoundBite.setAdapter(adapter);
						lvSoundBite.setOnItemClickListener(adapter);
					}

					dismissLoading();
				}
			});
		}
	}
}
