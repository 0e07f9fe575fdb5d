/*
 * Adds movie-specific social calls on top of the passport plug-in: submitting a comment, liking or
 * unliking a show or a comment, asking which shows or comments are liked, and reading a point
 * balance. submitComment builds its own request URL and sends its POST from a new background
 * thread, reading the XML reply's text as a status and its "msg" attribute as the message. The
 * like methods put ids and a token into a parameter map and pass it to the inherited callAPI,
 * along with an endpoint name followed by "?" and the common parameters. Results reach the caller
 * only through the BasicCallBack; failures go to bc.onFail rather than being thrown, apart from
 * the NotLoginException that submitComment declares.
 */
package com.lorlevo.mtel.movie_express.mepp;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.mepp.bean.LikeCommentBean;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.MtelPassport.MPassportRTPlug;
import com.evnevo.AndroidApp.MtelPassport.NotLoginException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.jdom.JDOMException;

public class MEPassportRTPlug extends MPassportRTPlug{
	/**
	 * Relative endpoint names; each method adds "?" plus the common parameters before handing the
	 * name to callAPI.
	 */
	public static final String HTTPAPI_LIKECOMMENTAPI = "likecomment.api";
	public static final String HTTPAPI_UNLIKECOMMENTAPI = "unlikecomment.api";
	public static final String HTTPAPI_GETLIKECOMMENTAPI = "getlikecomment.api";
	public static final String HTTPAPI_LIKESHOWAPI = "likeshow.api";
	public static final String HTTPAPI_UNLIKESHOWAPI = "unlikeshow.api";
	public static final String HTTPAPI_GETLIKESHOWAPI = "getuserlikeshow.api";
	
	public static final String SUBMITSTATUS_REFTYPE_AWARD = "award";
	public static final String SUBMITSTATUS_REFTYPE_INVITEMOVIE = "inviteMovie";
	public static final String SUBMITSTATUS_REFTYPE_INVITEMOVIENAME = "inviteMovie";
	public static final String SUBMITSTATUS_REFTYPE_INVITEFRIEND= "inviteFriend";
	public static final String SUBMITSTATUS_REFTYPE_ADDFRIEND = "addFriend";
	public static final String SUBMITSTATUS_REFTYPE_INVITEEVENT = "inviteEvent";
	public static final String SUBMITSTATUS_REFTYPE_LIKECOMMENT = "likeComment";
	public static final String SUBMITSTATUS_REFTYPE_FDCOMMENT = "fdComment";
	public static final String SUBMITSTATUS_REFTYPE_PLAYZAPPAR = "playVelvaro";
	public static final String SUBMITSTATUS_REFTYPE_REDEEMITEM = "redeemItem";
	public static final String SUBMITSTATUS_REFTYPE_LIKEMOVIE = "likeMovie";
	
	
	public MEPassportRTPlug(_AbstractResourceTaker rt,String strMeppAppId) {
		super(rt,strMeppAppId);
	}
	/**
	 * @param strShowId
	 * @param userInfo 由外部讀取.
	 * @param strTitle
	 * @param strComment
	 * @param intRate
	 * @param intLike
	 * @param bc
	 * @throws NotLoginException 
	 */
	public void submitComment(
							String strShowId,
							MyInfoBean userInfo,
							String strTitle,
							String strComment,
							Integer intRate,Integer intLike,
							final BasicCallBack<String> bc) throws NotLoginException{
		// Optional fields are appended only when non-null: intLike=1 with intRate=null adds
		// "&like=1" and no rate field. userInfo is read here, on the caller's thread, so a null
		// userInfo throws before any thread starts.
		final String strUrl = ( (ResourceTaker)this.rat ).getAPIDomain() 
			+ "/java/MTELMovieWidgetAPI/iphoneapi.api"
			+ "?type=submitcomment3"
			+ "&movieid=" + strShowId
	        + "&genderid=" + userInfo.strGender
	        + (intLike != null
	        	? "&like=" + intLike
	        	: "")
	        + (intRate != null
	        	? "&rate=" + intRate
	        	: "")
			+ "&" + this.rat.getCommonParameter()
			+ "&" + getTokenParameter();
		if(ISDEBUG)
			Log.i(this.getClass().getName(), "submitComment: " + strUrl );
		//取得POST用參數.
		final Map mpPostParameter = new HashMap();
		mpPostParameter.put("nickname", userInfo.strName);
		mpPostParameter.put("title", strTitle);
		mpPostParameter.put("comment", strComment);
		//啟動執行緒.
		new Thread(){
			public void run(){
				try {
					String strResult = NetUtil.getPostResult(strUrl, null,
							mpPostParameter,
							getMPassportAPITimeout());
					_AbstractSubData qr = new QuickReaderJDOM(strResult);
					// The root element's text is the status and only the exact string "success"
					// counts as success; any other status becomes an MPassportException with code
					// Integer.MAX_VALUE and the server's msg.
					String strStatus = qr.getText();
					String strDisplayMessage = qr.getAttribute("msg");
					if(strStatus.equals("success")){
						//post成功.
						bc.recivedData(strDisplayMessage);
					}else{
						//post失敗
						bc.onFail(new MPassportException(Integer.MAX_VALUE,strDisplayMessage));
					}
				} catch (IllegalStateException e) {
					bc.onFail(e);
				} catch (HttpException e) {
					bc.onFail(e);
				} catch (IOException e) {
					bc.onFail(e);
				} catch (JDOMException e) {
					bc.onFail(e);
				}
			}
		}.start();
	}
	
	/**
	 * 表示喜愛這公告
	 * 
	 * @param strShowId
	 * @param bc
	 */
	public void likeShow(String strShowId,final BasicCallBack<Boolean> bc){
		// Any exception raised while building or sending the request, for example from
		// addTokenParameter, is delivered to bc.onFail instead of propagating to the caller.
		try{
			Map mpParameter = new HashMap();
			mpParameter.put("id", strShowId);
			this.addTokenParameter(mpParameter);
			
			this.callAPI(this.HTTPAPI_LIKESHOWAPI + "?" + this.rat.getCommonParameter(), mpParameter, null, 
					new BasicCallBack<_AbstractSubData>(){
						// The reply's content is ignored; reaching this callback means the call
						// succeeded, which is reported as true.
						public void recivedData(_AbstractSubData sData){
							bc.recivedData( new Boolean(true) );
						}
						public void onFail(Exception ex){
							bc.onFail(ex);
						}
					});
		}catch(Exception ex){
			bc.onFail(ex);
		}
	}
	/**
	 * 表示不喜愛這公告
	 * 
	 * @param strShowId
	 * @param bc
	 */
	public void unlikeShow(String strShowId,final BasicCallBack<Boolean> bc){
		// Mirrors likeShow with the unlike endpoint; the true passed to bc means the call
		// succeeded, not that the show is liked.
		try{
			Map mpParameter = new HashMap();
			mpParameter.put("id", strShowId);
			this.addTokenParameter(mpParameter);
			
			this.callAPI(this.HTTPAPI_UNLIKESHOWAPI + "?" + this.rat.getCommonParameter(), mpParameter, null, 
					new BasicCallBack<_AbstractSubData>(){
						public void recivedData(_AbstractSubData sData){
							bc.recivedData( new Boolean(true) );
						}
						public void onFail(Exception ex){
							bc.onFail(ex);
						}
					});
		}catch(Exception ex){
			bc.onFail(ex);
		}
	}
	/**
	 * 是否喜愛這公告.
	 * @param strShowIds
	 * @param bc
	 */
	public void isLikeShow(String[] strShowIds,final BasicCallBack<Map<String,LikeBean> > bc){
		// Delegates to the inherited isLikeById, so the result map is keyed as that method builds
		// it.
		this.isLikeById(strShowIds, bc);
	}
	
    /**
     * 表示留言是好的
     * 
     * @param strShowId
     * @param strCommentId
     * @param bc
     */
	public void likeShowComment(String strShowId,String strCommentId,final BasicCallBack<Boolean> bc){
		// The request carries the show id under "showid" and the comment id under "comment", plus
		// the token.
		try{
			Map mpParameter = new HashMap();
			mpParameter.put("showid", strShowId);
			mpParameter.put("comment", strCommentId);
			this.addTokenParameter(mpParameter);
			// Debug only: rebuilds the full request URL for the log by appending each map entry,
			// while the real request still goes through callAPI with the map. The base already
			// contains "?", so every entry is joined with "&". An array value expands into one
			// pair per element, so showid={a,b} gives "&showid=a&showid=b".
			if(ISDEBUG){
				String strUrl = this.HTTPAPI_LIKECOMMENTAPI + "?" + this.rat.getCommonParameter();
				Iterator i = mpParameter.keySet().iterator();
				while(i.hasNext()){
					String strKey = (String)i.next();
					Object objValue = mpParameter.get(strKey);
					if(objValue instanceof String){
						String strValue = (String)objValue;
		                if(strUrl.indexOf("?") >= 0){
		                	strUrl = strUrl  + "&" + strKey + "=" + URLEncoder.encode(strValue);
		                }else{
		                	strUrl = strUrl  + "?" + strKey + "=" + URLEncoder.encode(strValue);
		                }
					}else if(objValue instanceof String[]){
						objValue = (String[])objValue;
						for(String str:(String[])objValue){
							if(strUrl.indexOf("?") >= 0){
			                	strUrl = strUrl  + "&" + strKey + "=" + URLEncoder.encode(str);
			                }else{
			                	strUrl = strUrl  + "?" + strKey + "=" + URLEncoder.encode(str);
			                }
						}
					}
				}
				Log.d(this.getClass().getName(), "likeShowComment Api: " + strUrl);
			}
			this.callAPI(this.HTTPAPI_LIKECOMMENTAPI + "?" + this.rat.getCommonParameter(), mpParameter, null, 
					new BasicCallBack<_AbstractSubData>(){
						public void recivedData(_AbstractSubData sData){
							bc.recivedData( new Boolean(true) );
						}
						public void onFail(Exception ex){
							bc.onFail(ex);
						}
					});
		}catch(Exception ex){
			bc.onFail(ex);
		}
	}
	
	/**
	 * 表示留言是不好的
	 * 
	 * @param strShowId
	 * @param strCommentId
	 * @param bc
	 */
	public void unlikeShowComment(String strShowId,String strCommentId,final BasicCallBack<Boolean> bc){
		// Same parameters as likeShowComment, sent to the unlike endpoint; bc receives true on
		// success.
		try{
			Map mpParameter = new HashMap();
			mpParameter.put("showid", strShowId);
			mpParameter.put("comment", strCommentId);
			this.addTokenParameter(mpParameter);
			
			this.callAPI(this.HTTPAPI_UNLIKECOMMENTAPI + "?" + this.rat.getCommonParameter(), mpParameter, null, 
					new BasicCallBack<_AbstractSubData>(){
						public void recivedData(_AbstractSubData sData){
							bc.recivedData( new Boolean(true) );
						}
						public void onFail(Exception ex){
							bc.onFail(ex);
						}
					});
		}catch(Exception ex){
			bc.onFail(ex);
		}
	}
	
	/**
	 * 是否喜愛這公告評論.
	 * 
	 * @param strShowIds
	 * @param strCommentIds
	 * @param bc
	 */
	public void isLikeShowComment(String[] strShowIds,String[] strCommentIds,final BasicCallBack<Map<String,Map<String,LikeBean> > > bc){
		try{
			Map mpParameter = new HashMap();
			// Arrays are stored as map values, one request asking about many shows and comments at
			// once.
			mpParameter.put("showid", strShowIds);
			mpParameter.put("comment", strCommentIds);
			// Uses addTokenParameterOptional, whereas the like and unlike calls use
			// addTokenParameter.
			this.addTokenParameterOptional(mpParameter);
			
			if(ISDEBUG){
				String strUrl = this.HTTPAPI_GETLIKECOMMENTAPI + "?" + this.rat.getCommonParameter();
				Iterator i = mpParameter.keySet().iterator();
				while(i.hasNext()){
					String strKey = (String)i.next();
					Object objValue = mpParameter.get(strKey);
					if(objValue instanceof String){
						String strValue = (String)objValue;
		                if(strUrl.indexOf("?") >= 0){
		                	strUrl = strUrl  + "&" + strKey + "=" + URLEncoder.encode(strValue);
		                }else{
		                	strUrl = strUrl  + "?" + strKey + "=" + URLEncoder.encode(strValue);
		                }
					}else if(objValue instanceof String[]){
						objValue = (String[])objValue;
						for(String str:(String[])objValue){
							if(strUrl.indexOf("?") >= 0){
			                	strUrl = strUrl  + "&" + strKey + "=" + URLEncoder.encode(str);
			                }else{
			                	strUrl = strUrl  + "?" + strKey + "=" + URLEncoder.encode(str);
			                }
						}
					}
				}
				Log.d(this.getClass().getName(), "isLikeShowComment Api: " + strUrl);
			}
			
			this.callAPI(this.HTTPAPI_GETLIKECOMMENTAPI + "?" + this.rat.getCommonParameter(), mpParameter, null, 
					new BasicCallBack<_AbstractSubData>(){
						public void recivedData(_AbstractSubData rt){
							try{
								// Each items/item child becomes a LikeCommentBean grouped as
								// showId → commentId → bean. For example, pairs (s1,c1), (s1,c2),
								// (s2,c1) give {s1:{c1,c2}, s2:{c1}}. A repeated show and comment
								// pair keeps the later bean.
								List<_AbstractSubData> sdl =
                                    rt.getItems("items", "item");
								Map<String,Map<String,LikeBean> > mpLikes = new HashMap<String,Map<String,LikeBean> >();
								for(_AbstractSubData sd:sdl){
									LikeCommentBean likeBean = new LikeCommentBean(sd);
									Map<String,LikeBean> mpLikeSubList = mpLikes.get(likeBean.strShowId);
									if(mpLikeSubList == null)
										mpLikeSubList = new HashMap<String,LikeBean>();
									mpLikeSubList.put(likeBean.strCommentId,likeBean);
									mpLikes.put(likeBean.strShowId, mpLikeSubList);
								}
								bc.recivedData(mpLikes);
							}catch(Exception ex){
								bc.onFail(ex);
							}
						}
						public void onFail(Exception ex){
							bc.onFail(ex);
						}
					});
		}catch(Exception ex){
			bc.onFail(ex);
		}
	}
	
	/**
	 * 取得用戶於活動的ME POINT數.
	 * @param bc
	 * @see supportMethod:getPoint()
	 */
	public void getMEPoint(BasicCallBack<Integer> bc){
		// Passes a fixed identifier string to the inherited getPoint, which produces the Integer
		// given to bc.
		getPoint("PON_85781E62-17FE-2194-9262-8C679E304B0F", bc);	
	}
}
