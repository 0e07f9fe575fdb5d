/*
 * Screen where a logged-in user writes a comment and a rating for one show, named by the SHOWID
 * extra. onCreate finishes at once without a passport login; otherwise it builds the views and
 * starts two requests, one for the movie database and one for the user's profile. Each success
 * sets its isCalled slot and calls checkCompleted, which fills in the title only once both have
 * arrived. Submit sends the text, the rating and the profile through the passport. A failure in
 * any step shows a message chosen by exception type.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.MtelPassport.NotLoginException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

public class MovieNewCommentActivity extends _AbstractActivity {
	/**
	 * Slot 0 belongs to the movie database request and slot 1 to the profile request. isCalling
	 * marks a request in flight.
	 */
	private boolean[] isCalling = {false,false};
	/**
	 * isCalled marks a request that has finished; checkCompleted acts only when both slots are
	 * true.
	 */
	private boolean[] isCalled = {false,false};
	public static final String EXTRA_SHOWID = "SHOWID";
	/**
	 * Sent as the like value on submit; it starts at -2.
	 */
	public Integer intSelectedLike = -2;
	public String strShowId = null;
	public MovieInfo movieInfo = null;
	public MyInfoBean ppInfo = null;
	/**
	 * Overwritten with the server's bnpostwall setting when the movie database arrives.
	 */
	public boolean bnPostToWall = true;
	private RatingBar ratingUser;
	private EditText txtUserComment;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras may be null when the activity is started without any, which leaves strShowId
		// null.
		Bundle data = this.getIntent().getExtras();
		if (data != null){
			strShowId = data.getString(EXTRA_SHOWID);
		}
		// Without a login the activity finishes before any layout or request is made, because the
		// profile fetch and the submit both go through the passport.
		if (!rat.getPassport().isMPassportLogin()){
			Log.w(this.getClass().getName(), "Mtel passport do not login when enter activity");
			this.finish();
		}
		else {
			buildLayout();
			loadData();
			rat.getLogTool().logItem("section", "moviecreatecomment");
		}
	}
	private void buildLayout() {
		setContentView(R.layout.activity_movienewcomments);
		
		View vwBack = findViewById(R.id.btnBack);
		vwBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MovieNewCommentActivity.this.finish();
			}});
		vwBack.setVisibility(View.VISIBLE);
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty text only shows a notice whose cancel button closes the dialog. Any
				// non-empty text goes to submitComment.
				if (txtUserComment.getText().toString().length() == 0){
					AlertDialog.Builder dialog = new AlertDialog.Builder(_self);
					dialog.setTitle(R.string.txtNewComment);
					dialog.setMessage(R.string.txtNoComment);
					dialog.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
					dialog.show();
				}
				else {
					submitComment();
				}
				
			}
		});
		
		ratingUser = (RatingBar)findViewById(R.id.ratingUser);
		txtUserComment = (EditText)findViewById(R.id.txtUserComments);
		vwBack.requestFocus(); //force focus off the edittext box
	}
	private void loadData() {
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		// The boolean that getData returns is stored as the in-flight mark for slot 0. Slot 1 is
		// set to true by hand below.
		this.isCalling[0] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>(){
			@Override
			public void recivedData(MovieDBUtil obj) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Movie DB got");
				// Looks up this show by its id. An id that is not in the map gives null here.
				movieInfo = obj.getMovieInfo().get(strShowId);
				bnPostToWall = obj.getSettingInfo().bnpostwall;
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Movie DB fail", ex);
				// The first matching exception type picks the message, and any other type keeps
				// the generic loading error. For example, an UnknownHostException shows
				// error_no_network.
				String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
				if (ex instanceof SocketTimeoutException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof UnknownHostException)
					strMessage = getResources().getString(R.string.error_no_network);
				else if (ex instanceof SocketException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof HttpHostConnectException )
					strMessage = getResources().getString(R.string.error_server_maintain);
				// Cancelling the error dialog closes the screen, since the form needs this data to
				// work.
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MovieNewCommentActivity.this.finish();
					}
				});
			}});
		isCalling[1] = true;
		rat.getPassport().getMyProfile(new BasicCallBack<MyInfoBean>(){
			@Override
			public void recivedData(MyInfoBean obj) {
				ppInfo = obj;
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Get MyProfile fail", ex);
				// Same mapping as the movie database failure, plus a passport exception, which
				// shows the server's own error message.
				String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
				if (ex instanceof SocketTimeoutException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof UnknownHostException)
					strMessage = getResources().getString(R.string.error_no_network);
				else if (ex instanceof SocketException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof HttpHostConnectException )
					strMessage = getResources().getString(R.string.error_server_maintain);
				else if (ex instanceof MPassportException)
					strMessage = ((MPassportException)ex).getErrorMessage();
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MovieNewCommentActivity.this.finish();
					}
				});
			}});
	}
	/**
	 * Runs after each successful load. The first load to finish does nothing here, and the second
	 * dismisses the loading dialog and sets the title.
	 */
	private void checkCompleted() {
		if (isCalled[0] && isCalled[1]){
			dismissLoading();
			// The title update is posted to _Handler so it runs on that handler's thread,
			// whichever thread delivered the callback.
			_Handler.post(new Runnable(){
				@Override
				public void run() {
					TextView txtMovieName = (TextView)findViewById(R.id.txtTitle);
					txtMovieName.setText(movieInfo.title);
				}});
		}
	}
	/**
	 * Sends the comment together with the fetched profile. The passport call can throw
	 * NotLoginException straight away, which is handled below.
	 */
	private void submitComment(){
		if (txtUserComment.getText().toString().length() < 15) {}
	        try {
				// The rating is cast to int, so a half star is dropped: 3.5 stars is sent as 3.
				// The third argument is always an empty string.
				rat.getPassport()
					.submitComment(strShowId,
							ppInfo, 
							"", 
							txtUserComment.getText().toString(), 
							(int)ratingUser.getRating(), 
							intSelectedLike,
							new BasicCallBack<String>() {
						@Override
						public void recivedData(String strDisplayMessage) {
							rat.getLogTool().logItem("feature", "moviecreatecomment");
							// Posted to _Handler so the dialog showing the server's message is
							// built on that handler's thread. Pressing confirm closes the
							// activity.
							_Handler.post(new Runnable() { @Override public void run() {
								FlurryAgent.logEvent("Action - Submit Comment");
								AlertDialog.Builder alertBldr = new AlertDialog.Builder(getParentActivity());
								alertBldr.setTitle(R.string.txtNewComment);
								alertBldr.setMessage(strDisplayMessage);
								alertBldr.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										MovieNewCommentActivity.this.finish();
									}});
								alertBldr.show();
							}});
						}
						@Override
						public void onFail(Exception ex) {
							rat.setLastError(ex);
							if (_AbstractResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(), "Submit comment fail", ex);
							// Uses the same type-to-message mapping as the profile load, but the
							// screen stays open, so the user can try again.
							String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
							if (ex instanceof SocketTimeoutException)
								strMessage = getResources().getString(R.string.error_network_timeout);
							else if (ex instanceof UnknownHostException)
								strMessage = getResources().getString(R.string.error_no_network);
							else if (ex instanceof SocketException)
								strMessage = getResources().getString(R.string.error_network_timeout);
							else if (ex instanceof HttpHostConnectException )
								strMessage = getResources().getString(R.string.error_server_maintain);
							else if (ex instanceof MPassportException)
								strMessage = ((MPassportException)ex).getErrorMessage();
							showError("", strMessage);
							dismissLoading();
						}});
			}
			catch (NotLoginException ex) {	
				// Recorded like the callback failures and then shown as a session-expired message;
				// the activity stays open.
				rat.setLastError(ex);
				showError("", getResources().getString(R.string.error_login_sessionexpired));
			}
	}
}
