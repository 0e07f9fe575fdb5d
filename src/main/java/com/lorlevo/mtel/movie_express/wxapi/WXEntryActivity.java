/*
 * Receives callbacks from WeChat: onCreate and onNewIntent hand the intent to the WeChat API,
 * which calls back onReq or onResp on this activity. A share response toasts its outcome, awards
 * share points on success and finishes. A show-message request parses a plist carried in the
 * app-extend message. It then opens the movie detail screen for the given show, with or without a
 * schedule, or else sets bnWXBacked so that checkCompleted can leave through the exit animation.
 * When strScheduleId is set, loadMain looks up the schedule and opens the seat plan instead of
 * running the inherited main load.
 */
package com.lorlevo.mtel.movie_express.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.lorlevo.mtel.movie_express.Cover;
import com.lorlevo.mtel.movie_express.MovieDetailActivity;
import com.lorlevo.mtel.movie_express.R;
import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.SeatPlanActivity;
import com.lorlevo.mtel.movie_express.bean.ShowInfo;
import com.lorlevo.mtel.movie_express.taker.ScheduleDBUtil;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.evnevo.AndroidApp.BasicCallBack;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class WXEntryActivity extends Cover implements IWXAPIEventHandler {

	/**
	 * Becomes true once the WeChat request has been dealt with; checkCompleted needs it together
	 * with the inherited flags.
	 */
	boolean bnWXBacked = false;
	/**
	 * Filled from the plist's data dictionary; null until parsed, and an empty string when a key
	 * is absent.
	 */
	String strScheduleId = null;
	String strShowId = null;
	String strType = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rat.getWeChat().getWeChatAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so that later getIntent calls see this one.
		setIntent(intent);
		rat.getWeChat().getWeChatAPI().handleIntent(intent, this);
	}

	@Override
	protected void checkCompleted() {
		// Every listed isCalled entry from Cover, and bnWXBacked, must be true before the exit
		// animation is posted to handler.
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[5]
				&& bnWXBacked) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					doExitAnim();
				}
			});
		}
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// Any other request type is ignored and leaves bnWXBacked unchanged.
		switch (req.getType()) {
		case 3: // get message from WeChat
			goToGetMsg();
			break;
		case 4: // show message from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// result holds a string resource id for the toast; only ERR_OK triggers the point award,
		// and every outcome finishes the activity.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			doActionPoint();
			result = R.string.wechat_return_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.wechat_return_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.wechat_return_deny;
			break;
		default:
			result = R.string.wechat_return_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}

	private void goToGetMsg() {
		bnWXBacked = true;
		checkCompleted();
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		// The media object is cast to WXAppExtendObject; the text built below is used only for the
		// debug log.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
		msg.append("\n");
		msg.append("fileData: ");
		msg.append(obj.fileData);

		if (rat.ISDEBUG) {
			Log.d(this.getClass().getName(), msg.toString());
		}
		// plist format - data => scheduleid, showid, type
		NSDictionary root = null;
		try {
			// Inline fileData is read before filePath; with neither, root stays null and the
			// request falls through to the not-enough-data branch below.
			if (obj.fileData != null) {
				root = (NSDictionary) PropertyListParser
						.parse(new ByteArrayInputStream(obj.fileData));
			} else if (obj.filePath != null) {
				root = (NSDictionary) PropertyListParser.parse(new File(
						obj.filePath));
			} else {
				Log.i(this.getClass().getName(),
						"WeChat called without fileData");
			}

		} catch (Exception ex) {
			// Any parse failure, including a root that is not a dictionary, is recorded and shown
			// as an error dialog. Closing that dialog resumes through bnWXBacked, and returning
			// here skips the routing.
			rat.setLastError(ex);
			if (rat.ISDEBUG) {
				Log.d(this.getClass().getName(),
						"Unknown error while parsing plist from WeChat", ex);
			}

			// on cancel should resume.
			showError(null, getString(R.string.error_unknown_wechat_msg),
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							bnWXBacked = true;
							checkCompleted();
						}
					});

			return;
		}

		if (root != null) {
			NSDictionary dic = (NSDictionary) root.objectForKey("data");
			if (dic != null) {
				NSObject objTmpParam = null;

				objTmpParam = dic.objectForKey("scheduleid");
				// A missing key is stored as an empty string, which the routing below treats the
				// same as null.
				strScheduleId = objTmpParam != null ? objTmpParam.toString()
						: "";

				objTmpParam = dic.objectForKey("showid");
				strShowId = objTmpParam != null ? objTmpParam.toString() : "";

				objTmpParam = dic.objectForKey("type");
				strType = objTmpParam != null ? objTmpParam.toString() : "";

				Log.d(this.getClass().getName(), "AppExtend Intent found, "
						+ strScheduleId + ", " + strShowId + ", " + strType);
			}
		}

		// 切換至電影頁
		if (strScheduleId == null || strScheduleId.equals("") || strShowId == null
				|| strShowId.equals("")) {
			// Reached when either id is missing. A show id alone opens movie detail; e.g. showid x
			// without scheduleid leaves the schedule id as "" and lands here. With no show id, the
			// activity goes back through checkCompleted.
			if(strShowId != null && !strShowId.equals("")){
				// 直接到電影頁
				Intent intent = new Intent(this, MovieDetailActivity.class);
				intent.putExtra("MODE", 0);
				intent.putExtra("SHOWID", strShowId);				
				startActivity(intent);
				finish();
			}else{
				// 不夠資料，直接回到主畫面
				bnWXBacked = true;
				checkCompleted();
			}			
		} else {
			// 到電影頁並帶上場次
			Intent intent = new Intent(this, MovieDetailActivity.class);
			// Both ids are present, so movie detail also receives the schedule id.
			intent.putExtra("MODE", 0);
			intent.putExtra("SHOWID", strShowId);
			intent.putExtra("SCHEDULEID", strScheduleId);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void loadMain() {
		// Any non-null id, including the empty string stored for a missing key, takes the schedule
		// database path.
		if (strScheduleId != null) {
			rat.getScheduleDBTaker().getData(
					new BasicCallBack<ScheduleDBUtil>() {

						@Override
						public void recivedData(ScheduleDBUtil data) {
							if (ResourceTaker.ISDEBUG) {
								Log.d(this.getClass().getName(),
										"Schedule DB got");
							}

							ShowInfo showInfo = data
									.getSchedule(strScheduleId);
							// The schedule supplies the venue, edition and show ids for the seat
							// plan; an unknown schedule id shows the missing-show alert instead.
							if (showInfo != null) {
								Intent i = new Intent(_self,
										SeatPlanActivity.class);
								i.putExtra("MODE", 0);
								i.putExtra("SCHEDULEID", strScheduleId);
								i.putExtra("VENUEID", showInfo.cinema_id);
								i.putExtra("EDITIONID", showInfo.edition);
								i.putExtra("SHOWID", showInfo.movie_id);
								startActivity(i);

								finish();
							} else {
								String strMessage = getResources().getString(
										R.string.error_loadingshow_missing);

								showAlert(getString(R.string.txtDisconnect),
										strMessage, true);
							}
						}

						@Override
						public void onFail(Exception ex) {
							if (ResourceTaker.ISDEBUG) {
								Log.d(this.getClass().getName(),
										"Schedule DB got error", ex);
							}

							String strMessage = getResources().getString(
									R.string.error_unknown);

							// Maps known network failure types to specific messages; any other
							// exception keeps the generic error text.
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

							showAlert(getString(R.string.txtDisconnect),
									strMessage, true);
						}
					});
		} else {
			super.loadMain();
		}
	}

	/**
	 * Acts only when the saved share key and reference id are both non-empty. It reports the share
	 * and WeChat-use point actions, then clears both settings so a later success reports nothing.
	 */
	private void doActionPoint() {
		String strKey = rat.getSetting("WECHATSHAREKEY", "");
		String strRefId = rat.getSetting("WECHATSHAREREFID", "");

		if(!strKey.equals("") && !strRefId.equals("")){
			rat.doPassportPointActionWKey("WC_SHR_M", strKey, strRefId, "");

			rat.doPassportPointAction("USEWECHAT", "", "", "");

			rat.setSetting("WECHATSHAREKEY", "");
			rat.setSetting("WECHATSHAREREFID", "");
		}
	}
}
