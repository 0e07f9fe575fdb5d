/*
 * Shows the comment list for one show inside its detail screen, with ads and per-comment like
 * counts. On start, loadData fires four independent requests (ad source, ad list, movie database,
 * first comment page). Each callback marks its slot in isCalled and calls checkCompleted, which
 * builds the ad view and the list adapter only once all four slots are set. Every comment page
 * that arrives also triggers loadExtraData_Like, which merges like counts into the shared likeList
 * and refreshes the adapter. The adapter pages in further comments from its trailing row, and each
 * row lets a logged-in passport user like a comment or open the author's profile.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.lorlevo.mtel.movie_express.bean.CommentInfo2;
import com.lorlevo.mtel.movie_express.bean.CommentKey;
import com.lorlevo.mtel.movie_express.bean.CommentList;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageWorker;
import com.lorlevo.mtel.movie_express.mepp.MESubmitStatus;
import com.lorlevo.mtel.movie_express.taker.CommentsTaker;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class MovieDetailCommentFragment extends _AbstractFragment
{
	public ListView lstComment;
	public ADView adView;
	public ImageView imgFBImage;
	public ViewGroup parentView;
	/**
	 * One slot per request of loadData: 0 ad source, 1 ad list, 2 movie database, 3 comments.
	 * isCalled gates checkCompleted, and isCalling holds the value each getData call returned.
	 */
	private boolean[] isCalling = new boolean[]{false,false,false,false};
	private boolean[] isCalled = new boolean[]{false,false,false,false};
	/**
	 * Single slots for the like request of loadExtraData_Like. checkCompleted does not wait on
	 * them, so rows can show "-" for likes until the response arrives.
	 */
	private boolean[] isExtraCalling = new boolean[]{false};
	private boolean[] isExtraCalled = new boolean[]{false};
	LayoutInflater inflater;
	/**
	 * Read from the MODE extra in onAttach. In checkCompleted, 0 and 1 select which analytics
	 * event is logged, and any other value logs none.
	 */
	public int intMode = 0;
	/**
	 * Show id from the SHOWID extra. It is the key for the movie database lookup, the comment
	 * taker and the like map, and it is passed to the new-comment screen.
	 */
	public String strShowId = null;
	public MovieInfo movieInfo = null;
	/**
	 * Set to the first page by loadData. The adapter appends later pages into this same object.
	 */
	public CommentList commentList=null;
	/**
	 * Like data keyed by comment id. It is merged from every like response for strShowId and
	 * updated in place when the user likes a comment.
	 */
	public Map<String,LikeBean> likeList = new HashMap<String,LikeBean>();
	private CommentsTaker commentTaker;
	/**
	 * Static, so it is decoded once in onStart and shared by all instances as the placeholder and
	 * fallback avatar.
	 */
	private static Bitmap defaultBitmap = null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		// A retained instance keeps fields such as likeList and commentList across activity
		// re-creation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup vw = (ViewGroup)inflater.inflate(R.layout.fragment_moviedetailcomment,null);
		adView = (ADView)vw.findViewById(R.id.adView);
		// The ad view gets its taker here, but it is only pointed at a source and started in
		// checkCompleted, after the ad data has loaded.
		if (adView != null)
			adView.setADTaker(rat.getADTaker());
		
		vw.findViewById(R.id.btnPostComment).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Posting needs a valid social login session. Without one the user is sent to the
				// login screen; with one the new-comment screen opens, carrying the show id.
				if (!rat.getFacebookPlug().isSessionValid())
				{
					Intent in = new Intent(getActivity(),FBUserLoginActivity.class);
					_self.startActivity(in);
				}
				else
				{
					Intent in = new Intent(getActivity(),MovieNewCommentActivity.class);
					in.putExtra("SHOWID", strShowId);
					_self.startActivity(in);
				}
			}
		});
		imgFBImage = (ImageView)vw.findViewById(R.id.imgFBImage);
		lstComment = (ListView)vw.findViewById(R.id.lstCommentList);
		// Kept for getView, which inflates the comment rows and the load-more row with this
		// inflater.
		this.inflater = inflater;
		parentView = vw;
		return vw;
	}
	
	public void onStart()
	{
		super.onStart();
		// Decoded before loadData so that rows built later always have a placeholder bitmap.
		if (defaultBitmap==null)
		{
			defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fbprofilepic);
		}
		// Runs on every start, so coming back from another screen, such as the new-comment screen,
		// repeats all four requests and rebuilds the adapter.
		loadData();
		loadFBImage();
	}
	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// A different host activity is only logged when ISDEBUG is set. The extras are still read
		// from whatever activity hosts the fragment.
		if (!(activity instanceof MovieDetailActivity))
		{
			if (_AbstractResourceTaker.ISDEBUG)
				Log.w(getClass().getName(),"The parent activity is not MovieDetailActivity! It is "+activity.getClass().getName());
		}
		// Without extras, intMode stays 0 and strShowId stays null.
		Bundle bundle = activity.getIntent().getExtras();
		if ( bundle != null)
		{
			intMode = bundle.getInt("MODE");
			strShowId = bundle.getString("SHOWID");
		}
		// Avatars appear without a fade-in and with no loading image; rows pass defaultBitmap as
		// their placeholder instead.
		imageLoader.setImageFadeIn(false);
		imageLoader.setLoadingImage(null);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (commentList!=null)
		{
			commentList=null;
		}
	}	

	public void loadData()
	{
		// The loading dialog is dismissed in checkCompleted once every request has set its slot.
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>()
		{

			@Override
			public void recivedData(Map<String, String> adData)
			{
				// Success and failure both set this slot, so a failed ad source does not block the
				// list. checkCompleted then falls back to fixed ad values when no current data
				// exists.
				isCalling[0] = false;
				isCalled[0]=true;
				if (_AbstractResourceTaker.ISDEBUG)
					Log.i(getClass().getName(),"ADSource: "+adData.get("ADSOURCE")+" ID: "+adData.get("ADPARAM"));
				checkCompleted();
				
			}

			@Override
			public void onFail(Exception ex)
			{
				rat.setLastError(ex);
				isCalling[0] = false;
				isCalled[0]=true;
				checkCompleted();
			}
		});
		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>()
		{
			@Override
			public void recivedData(List<ADBean> adList)
			{
				isCalling[1] = false;
				isCalled[1]=true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex)
			{
				rat.setLastError(ex);
				isCalling[1] = false;
				isCalled[1]=true;
				checkCompleted();
			}
		});
		isCalling[2] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>()
		{
			@Override
			public void recivedData(MovieDBUtil movieDB)
			{
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(),"Movie DB got");
				// movieInfo is null when the database has no entry for the show. The like call
				// then sends strShowId instead of the record's id.
				movieInfo = movieDB.getMovieInfo(strShowId).get(strShowId);
				isCalling[2] = false;
				isCalled[2]=true;
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex)
			{
				// Unlike the ad callbacks, failure leaves isCalled[2] false, so checkCompleted
				// never builds the list. Cancelling the error dialog ends the activity.
				rat.setLastError(ex);
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(),"Movie DB fail",ex);
				// Stops before reading resources when the fragment is no longer attached to an
				// activity.
				if (_self.isDetached() || _self.getActivity() == null) return;
				// Picks a message by exception type, with the generic show-loading message as the
				// default.
				String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
				if (ex instanceof SocketTimeoutException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof UnknownHostException)
					strMessage = getResources().getString(R.string.error_no_network);
				else if (ex instanceof SocketException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof HttpHostConnectException)
					strMessage = getResources().getString(R.string.error_server_maintain);
				
				showError("", strMessage, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						getActivity().finish();
					}
				});
			}
		});

		// The taker is kept so that the adapter can fetch later pages and read the page size from
		// it.
		commentTaker = rat.getCommentsTaker(strShowId);
		// Page 0 is the first page; the adapter requests pages from 1 upward.
		isCalling[3] = commentTaker.getData(0,new BasicCallBack<CommentList>()
		{
			@Override
			public void recivedData(CommentList comments)
			{
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(),"Comment got");
				// The like request starts before the list is stored. Its refresh is skipped while
				// no adapter is set, and the adapter built later reads likeList directly.
				loadExtraData_Like(comments);
				commentList= comments;
				isCalling[3] = false;
				isCalled[3]=true;
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex)
			{
				rat.setLastError(ex);
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(),"Comments fail",ex);
				String strMessage = getResources().getString(R.string.error_unknown_loading);
				if (ex instanceof SocketTimeoutException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof UnknownHostException)
					strMessage = getResources().getString(R.string.error_no_network);
				else if (ex instanceof SocketException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof HttpHostConnectException)
					strMessage = getResources().getString(R.string.error_server_maintain);
				
				showError("", strMessage, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						getActivity().finish();
					}
				});
			}
		});
	}
	
	private void loadExtraData_Like(CommentList comments)
	{
		// One key per comment, in list order; an empty page gives an empty array.
		CommentKey[] commentIds = new CommentKey[comments.size()]; 
		int intIndex = 0;
		for (CommentInfo2 commentInfo : comments)
		{
			CommentKey commentKey = new CommentKey();
			// A comment without its own movie id is keyed under the fragment's show.
			commentKey.strShowId = commentInfo.movieid!=null ? commentInfo.movieid : strShowId;
			commentKey.strCommentId = commentInfo.id;
			commentIds[intIndex++] = commentKey;
		}
		
		isExtraCalling[0] = rat.getCommentLikeTaker().getData(commentIds,new BasicCallBack<Map<String,Map<String,LikeBean>>>()
		{
			@Override
			public void recivedData(Map<String,Map<String,LikeBean>> likes)
			{
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(),"Comment Like got");
				// Only the entry for strShowId is merged, so likes returned under another show id
				// are not shown. putAll replaces older entries for the same comment id.
				Map<String,LikeBean> mpUpdatedLikeData = likes.get(strShowId);
				if (mpUpdatedLikeData!=null)
					likeList.putAll(mpUpdatedLikeData);
				isExtraCalling[0] = false;
				isExtraCalled[0] = true;
				
				// The refresh is posted and re-checks attachment and the adapter, because the like
				// response may land after the view is gone or before checkCompleted has set the
				// adapter.
				_Handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!_self.isDetached() && _self.getActivity()!=null && lstComment.getAdapter()!=null)
						{
							if (_AbstractResourceTaker.ISDEBUG)
								Log.d(getClass().getName(),"Comment Like got notifyDataSetChanged");
							((BaseAdapter)lstComment.getAdapter()).notifyDataSetChanged();
						}
					}
				});
			}
		
			@Override
			public void onFail(Exception ex)
			{
				// Failure only clears the flags; rows without like data keep showing "-".
				rat.setLastError(ex);
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(),"Get Comments Like fail",ex);
				isExtraCalling[0] = false;
				isExtraCalled[0] = true;
			}
		});
	}
	
	private void checkCompleted()
	{
		// Called by each of the four callbacks. It goes further only when every slot is set and
		// the fragment still has its activity.
		if (!_self.isDetached() && _self.getActivity()!=null
				&& isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3])
		{
			dismissLoading();
			// The view work is posted through _Handler, and it checks attachment again because it
			// runs later.
			_Handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (!_self.isDetached() && _self.getActivity()!=null)
					{
						if (intMode == 0)
							FlurryAgent.logEvent("Movie Commemt - Now Showing");
						else if (intMode == 1)
							FlurryAgent.logEvent("Movie Commemt - Coming");
						if (adView != null)
						{
							ADSourceTaker adsTaker = rat.getADSourceTaker();
							// Uses the ad source just loaded when there is one, otherwise the
							// fixed default source and parameter.
							Map<String, String> mpADS = adsTaker.getCurrentData();
							if (mpADS != null)
								adView.switchADSource(_activity, mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
							else
								adView.switchADSource(_activity, "MTELAD", "APP_ID_PLACEHOLDER");
							adView.startAD();
						}
						
						lstComment.setAdapter(new BaseAdapter()
						{
							// A full first page means more may exist. With a page size of 20 and
							// 20 comments, bnMore is true and the list shows a 21st load-more row;
							// with 7 comments it is false.
							private boolean bnMore = commentTaker.getItemsPerPage() == MovieDetailCommentFragment.this.commentList.size();
							private boolean bnCalling = false;
							// The adapter holds its own reference, at first the same object as the
							// fragment's list, so pages appended here also grow the fragment's
							// list.
							private CommentList commentList = MovieDetailCommentFragment.this.commentList;
							// The load-more row is inflated once and reused for every render of
							// the last position.
							private View lastView = null;
							private int intPage=0;
							
							@Override
							public int getCount()
							{
								// The extra row exists only while bnMore holds.
								return commentList.size()+(bnMore?1:0);
							}
				
							@Override
							public Object getItem(int position)
							{
								return commentList.get(position);
							}
				
							@Override
							public long getItemId(int position)
							{
								return position;
							}
				
							@Override
							public View getView(int position, View convertView, ViewGroup parent) 
							{
								View view;
								//Load more view at last
								if (position==commentList.size())
								{
									if (lastView==null)
										lastView = inflater.inflate(R.layout.listitem_moviedetailcommentlast, null);
									
									if (bnMore && !bnCalling)
									{
										lastView.findViewById(R.id.txtMore).setVisibility(View.GONE);
										lastView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
										bnCalling = true;
										// intPage counts requested pages, so the first request
										// from here asks for page 1.
										intPage++;
										commentTaker.getData(intPage,new BasicCallBack<CommentList>()
										{
											@Override
											public void recivedData(final CommentList comments)
											{
												loadExtraData_Like(comments);
												
												_Handler.post(new Runnable()
												{
													@Override
													public void run()
													{
														// Applied on the handler so the list and bnMore
														// change together before the refresh. A short page,
														// with fewer items than the page size, removes the
														// load-more row.
														commentList.addAll(comments);
														commentList.strLastItemDate = comments.strLastItemDate;
														bnMore = commentTaker.getItemsPerPage() == comments.size();
														notifyDataSetChanged();
														bnCalling= false;
													}
												});
											}
											
											@Override
											public void onFail(Exception ex)
											{
												// On failure bnCalling stays true, so this adapter
												// makes no further page requests. The error dialog
												// has no cancel action.
												rat.setLastError(ex);
												if (_AbstractResourceTaker.ISDEBUG)
													Log.d(getClass().getName(),"Comments fail",ex);
												String strMessage = getResources().getString(R.string.error_unknown_loading);
												if (ex instanceof SocketTimeoutException)
													strMessage = getResources().getString(R.string.error_network_timeout);
												else if (ex instanceof UnknownHostException)
													strMessage = getResources().getString(R.string.error_no_network);
												else if (ex instanceof SocketException)
													strMessage = getResources().getString(R.string.error_network_timeout);
												else if (ex instanceof HttpHostConnectException)
													strMessage = getResources().getString(R.string.error_server_maintain);
												
												showError("", strMessage, null);
											}
										});
									}
									else
									{
										lastView.findViewById(R.id.txtMore).setVisibility(View.VISIBLE);
										lastView.findViewById(R.id.progressBar).setVisibility(View.GONE);
									}
									
									view = lastView;
								}
								else
								{
									// A recycled view is used only if it is a comment row. The
									// load-more row has no txtCommentContent, so it is replaced by
									// a freshly inflated comment row.
									view = convertView!=null ? convertView : null;
									if (view!=null && view.findViewById(R.id.txtCommentContent)==null)
										view = null;
									
									if (view == null)
										view = inflater.inflate(R.layout.listitem_moviedetailcomment, null);
									if(view!=null)
									{
										final CommentInfo2 commentInfo = commentList.get(position);
										final LinearLayout llStarCriticsTitle = (LinearLayout)view.findViewById(R.id.llStarCriticsTitle);
										final View llStarCriticsPadding = view.findViewById(R.id.llStarCriticsPadding);
										boolean isStarCritics = false;
										{
											// Shows the star-critics title when any award entry
											// equals STARCRITICS; the padding view is hidden in
											// every case.
											String[] strAwardList = commentInfo.meppawardlist;
											if (strAwardList != null && strAwardList.length > 0)
											{
												for (int i = 0; i < strAwardList.length; i++)
												{
													if (isStarCritics)
														break;
													String strAward = strAwardList[i];
													if (strAward.equals("STARCRITICS"))
														isStarCritics = true;
												}
											}
										}
										llStarCriticsPadding.setVisibility(View.GONE);
										if (isStarCritics)
											llStarCriticsTitle.setVisibility(View.VISIBLE);
										else
											llStarCriticsTitle.setVisibility(View.GONE);
										
										//Rating section
										final ImageView[] imgRating = new ImageView[]{
												(ImageView)view.findViewById(R.id.imgRating1),
												(ImageView)view.findViewById(R.id.imgRating2),
												(ImageView)view.findViewById(R.id.imgRating3),
												(ImageView)view.findViewById(R.id.imgRating4),
												(ImageView)view.findViewById(R.id.imgRating5),
										};
										int rating = 0;
										String strRating = commentInfo.rate;
										if (strRating != null && !strRating.equals(""))
										{
											// Rates are parsed as floats and truncated. For
											// example, "3.7" gives 3, so stars one to three are on
											// and four and five are off; a null or empty rate
											// gives no stars.
											rating = Float.valueOf(Float.parseFloat(strRating)).intValue();
										}
										for (int i = 0; i < imgRating.length; i++)
										{
											if (i + 1 <= rating)
												imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
											else
												imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
										}
										final TextView txtCommentContent = ((TextView)view.findViewById(R.id.txtCommentContent));
										txtCommentContent.setText(commentInfo.content);
										
										final TextView txtCommentNickname = ((TextView)view.findViewById(R.id.txtCommentNickname));
										txtCommentNickname.setText(commentInfo.nickname);
										
										((TextView)view.findViewById(R.id.txtDate)).setText(rat.getCommentDisplayTime(commentInfo.date));
										if(rat.ISDEBUG)
											Log.d(getClass().getName(),"rat.getCommentDisplayTime(commentInfo.date): "+rat.getCommentDisplayTime(commentInfo.date));
										
										ImageView imgMovie = ((ImageView)view.findViewById(R.id.imgCommentFB));
										// Reset first because the row may be recycled from another
										// comment.
										imgMovie.setImageResource(R.drawable.ic_launcher);
										
										if (commentInfo != null)
										{
											// Avatar source order: an explicit image URL, then a
											// square picture built from the commenter's social id,
											// then the default bitmap. In the last case any
											// pending load for this view is cancelled, so a
											// recycled row does not receive an earlier comment's
											// image.
											if (commentInfo.facebookimageurl != null && !commentInfo.facebookimageurl.equals(""))
											{
												if (_AbstractResourceTaker.ISDEBUG)
													Log.d(getClass().getName(),"Downloading comment image via URL: "+commentInfo.facebookimageurl);
												imgMovie.setScaleType(ImageView.ScaleType.FIT_XY);
												imageLoader.loadImage(commentInfo.facebookimageurl, imgMovie,defaultBitmap);
												// Image views that get loaded images are added once
												// each to alImageViewNeedRecycle.
												if (!alImageViewNeedRecycle.contains(imgMovie))
													alImageViewNeedRecycle.add(imgMovie);
											}
											else if (commentInfo.facebookid != null && !commentInfo.facebookid.equals(""))
											{
												String strUrl="https://graph.facebook.com/"+commentInfo.facebookid+"/picture?type=square";
												if (_AbstractResourceTaker.ISDEBUG)
													Log.d(getClass().getName(),"Downloading comment image via facebook ID: "+strUrl);
												imgMovie.setScaleType(ImageView.ScaleType.FIT_XY);
												imageLoader.loadImage(strUrl, imgMovie,defaultBitmap);
												if (!alImageViewNeedRecycle.contains(imgMovie))
													alImageViewNeedRecycle.add(imgMovie);
											}
											else
											{
												ImageWorker.cancelWork(imgMovie);
												imgMovie.setImageBitmap(defaultBitmap);
											}
										}
										
										final String strUserId = commentInfo.meppuserid;
										// The name and the avatar open the author's profile only
										// when the comment has a user id.
										if(strUserId!=null && !strUserId.equals(""))
										{
											txtCommentNickname.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													Intent intent = new Intent(getActivity(), UserProfileActivity.class);
													intent.putExtra("MEUSERID",strUserId);
													intent.putExtra("From", "Comments List");
													startActivity(intent);
												}
											});
											
											imgMovie.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													Intent intent = new Intent(getActivity(), UserProfileActivity.class);
													intent.putExtra("MEUSERID",strUserId);
													intent.putExtra("From", "Comments List");
													startActivity(intent);
												}
											});
										}
										
										
										
										boolean bnLiked = false;	//Default to not Like
										final View btnLike = view.findViewById(R.id.btnLike);
										final TextView txtLike = (TextView)view.findViewById(R.id.txtLike);
										final ImageView imgLikeIcon = (ImageView)view.findViewById(R.id.imgLikeIcon);
										// With like data, the count and icon come from likeList.
										// Without it, for example before the like response
										// arrives, the count reads "-" and the row counts as not
										// liked.
										if (likeList.get(commentInfo.id)!=null)
										{
											LikeBean likeBean = likeList.get(commentInfo.id);
											bnLiked = likeBean.bnYouLiked;
											txtLike.setText(""+likeBean.intLike);
											if (bnLiked)
												imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
											else
												imgLikeIcon.setImageResource(R.drawable.profile_tab_like_on);
										}
										//No like data loaded, e.g. no network
										else
											txtLike.setText("-");
										// Captures the liked state at bind time for the click
										// handler's already-liked message.
										final boolean bnCommentLiked = bnLiked;
										
										// The like button is wired only for a logged-in passport
										// user.
										if (rat.getPassport() != null && rat.getPassport().isMPassportLogin())
										{
											btnLike.setOnClickListener(new View.OnClickListener()
											{

												@Override
												public void onClick(View v)
												{
													// Reads likeList at click time, so a like made
													// earlier in this session is seen. A like is sent
													// only when data exists and shows the comment as not
													// yet liked.
													LikeBean likeBean = likeList.get(commentInfo.id); 
													if (likeBean != null && !likeBean.bnYouLiked)
													{
														showLoading(R.string.loading, R.string.loading_msg_submit, null);
														// The movie record's id is used when the record
														// loaded, otherwise the fragment's show id.
														rat.getPassport().likeShowComment(movieInfo != null ? movieInfo.id : strShowId, commentInfo.id,new BasicCallBack<Boolean>()
														{
															@Override
															public void recivedData(Boolean success)
															{
																if (success)
																{
																	try
																	{
																	// The shared LikeBean is updated in place, so rows
																	// bound later show the new count and liked state.
																	LikeBean likeBean = likeList.get(commentInfo.id);
																	likeBean.bnYouLiked = true;
																	likeBean.intLike+=1;
																	likeList.put(commentInfo.id,likeBean);
																	final int intLike = likeBean.intLike; 
																	_Handler.post(new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			txtLike.setText(""+intLike);
																			imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
																			dismissLoading();
																			
																			String strMessage =  getResources().getString(R.string.txtLikeSuccess);
																			String strConfirm = getResources().getString(R.string.btnConfirm);
																			showError("", strMessage, strConfirm, new DialogInterface.OnClickListener()
																			{
																				@Override
																				public void onClick(DialogInterface dialog, int which)
																				{
																				}
																			}, null);
																			FlurryAgent.logEvent("Action - List Comment");
																		}
																	});
																	}catch(Exception ex){}
																	
																	// The successful like is also handed to
																	// MESubmitStatus together with the comment and the
																	// movie record.
																	MESubmitStatus submitStatus = new MESubmitStatus(getActivity(), rat.getPassport());
																	submitStatus.likeComment(commentInfo, movieInfo);
																}
																
															}
															
															@Override
															public void onFail(Exception ex)
															{
																// A passport exception supplies its own message;
																// other failures use the generic like-failed text.
																dismissLoading();
																String strMessage = getResources().getString(R.string.txtLikeFail);
																if (ex instanceof MPassportException)
																	strMessage = ex.getMessage();
																
																showError("", strMessage, new DialogInterface.OnCancelListener()
																{
																	@Override
																	public void onCancel(DialogInterface dialog)
																	{
																	}
																});
															}});
														// Logged when the request is sent, not when it
														// succeeds.
														rat.getLogTool().logItem("feature", "mepplikecomment");
													} else 
													{
														// The already-liked message depends on the state at
														// bind time, so a click on a row with no like data
														// does nothing.
														if (bnCommentLiked)
														{
															String strMessage = getResources().getString(R.string.txtLikeAlready);
															showError("", strMessage, new DialogInterface.OnCancelListener()
															{
																@Override
																public void onCancel(DialogInterface dialog)
																{
																}
															});
														}
													}
												}});
										}
									}
								}
								return view;
							}
							
							public void notifyDataSetChanged()
							{
								if (_AbstractResourceTaker.ISDEBUG)
									Log.i(getClass().getName(),"notifyDataSetChanged MovieDetailCommentFragment.commentList.length="+MovieDetailCommentFragment.this.commentList.size()+"/Adaptor.commentList: "+commentList.size());
								// Sizes can differ only when the fragment now holds a different
								// list object than the adapter, as after a new loadData. The
								// adapter then switches to that list and advances intPage.
								if (MovieDetailCommentFragment.this.commentList.size() != commentList.size())
								{
									commentList = MovieDetailCommentFragment.this.commentList;
									intPage++;
								}
								super.notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
	}
	
	protected void loadFBImage()
	{
		// Loads the user's own avatar only when logged in to the passport with a known uid.
		if (rat.getPassport().isMPassportLogin() && rat.getPassport().getUID()!=null)
		{
			// The literal never equals the scheme string, so the URL is the passport domain plus
			// the image path. The uid query is then appended and the scheme is rewritten to http.
			String strUrl = "getuserimage.image".toLowerCase().equals("http://")?"getuserimage.image":rat.getPassbook().getMPassportDomain()+ "/java/mepassport/getuserimage.image";
			strUrl = strUrl+ "?uid="+rat.getPassport().getUID();
			strUrl = strUrl.replace("https://", "http://");
			imageLoader.loadImage(strUrl,imgFBImage, defaultBitmap);
			if (!alImageViewNeedRecycle.contains(imgFBImage))
				alImageViewNeedRecycle.add(imgFBImage);
		}
	}
}
