/*
 * Publishes social status updates to a passport service when the current user likes a comment or a
 * movie, comments on a movie, redeems an item, adds a friend or invites one. Each public method
 * first asks the MEPassportRTPlug for the user's own profile, and does all of its work
 * asynchronously in that callback. The callback loads a pair of localized templates (the _c and _e
 * resource strings), fills their %%%...%%% placeholders and hands both texts to submitStatus on
 * the passport from ResourceTaker. Nothing is returned to the caller, and a failure in either step
 * is swallowed and logged only when ISDEBUG is set.
 */
package com.lorlevo.mtel.movie_express.mepp;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.lorlevo.mtel.movie_express.R;
import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.CommentInfo2;
import com.lorlevo.mtel.movie_express.bean.CommentInfoByTime;
import com.lorlevo.mtel.movie_express.bean.CommentInfoByUserId;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.RedeemItemBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.UserInfoBean;

import jodd.util.Base64;

public class MESubmitStatus {

	/**
	 * Copied once from ResourceTaker.ISDEBUG when the class loads; it gates every Log.e below, so
	 * with it off a failed post leaves no trace at all.
	 */
	public static final boolean ISDEBUG = ResourceTaker.ISDEBUG;

	Activity _self;
	/**
	 * Singleton obtained from the activity; it supplies both the current language (used by the
	 * first likeComment) and the passport object that actually posts each status.
	 */
	ResourceTaker rat;
	/**
	 * Captured once at construction so that every callback reads its message templates from the
	 * same Resources, even though the callbacks run later.
	 */
	Resources resources;
	/**
	 * Used only to fetch the current user's profile; the posting itself goes through
	 * rat.getPassport(), a separate object.
	 */
	MEPassportRTPlug mepassport;

	public MESubmitStatus(Activity act, MEPassportRTPlug passport) {
		_self = act;
		this.rat = ResourceTaker.getInstance(act);
		resources = act.getResources();
		mepassport = passport;
	}

	/**
	 * Posts a "likeComment" status for a comment from a time-ordered listing; the movie title is
	 * picked by language because this bean carries both a Chinese and an English name.
	 */
	public void likeComment(final CommentInfoByTime commentInfo) {
		mepassport
				.getMyProfile(new BasicCallBack<MyInfoBean>() {
					// Runs only once the profile has arrived, so no status is posted unless
					// getMyProfile succeeds; myInfo.strName is the name put in %%%USERNAME%%%.
					public void recivedData(MyInfoBean myInfo) {
						// The language check is an exact match: "zh_TW" selects movie_cht, and any
						// other value, including "zh_CN" or "en", falls back to movie_eng.
						String id = commentInfo.id,// id of this comment
								strMovieId = commentInfo.movieid,// id of the
																 // movie
																 // referred
								strMovieName = (rat
										.getCurrentLang().equals("zh_TW") ? commentInfo.movie_cht
										: commentInfo.movie_eng),// name of the
																 // movie
																 // referred
								strUsername = commentInfo.nickname,// name of the
																   // user
																   // who post
																   // this
																   // comment
								meppuserid = commentInfo.meppuserid,// id of the
																	// user who
																	// post this
																	// comment
								strComment = commentInfo.content; // content of this comment
						// Covers the resource lookups, substitution and submission, so any
						// exception thrown here, such as a missing resource or a null myInfo field
						// being dereferenced, is caught rather than reaching the callback's
						// caller.
						try {
							String strMessage_c = resources
									.getString(R.string.submit_status_wording_likecomment_c), strMessage_e = resources
									.getString(R.string.submit_status_wording_likecomment_e);
							// String.replace substitutes every occurrence of each placeholder.
							// Names are wrapped in @ and movie titles in #: a user "Ann" liking
							// "Bob"'s comment on "Up" yields "@Ann@", "@Bob@" and "#Up#". A null
							// value is appended by StringBuffer as the text "null", so it would
							// show as "@null@".
							strMessage_c = strMessage_c
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%TARGETUSERNAME%%%",
											new StringBuffer().append("@")
													.append(strUsername)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(strMovieName)
													.append("#").toString());
							// The English template goes through the same three substitutions on
							// its own, because both language versions are sent together in one
							// submitStatus call.
							strMessage_e = strMessage_e
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%TARGETUSERNAME%%%",
											new StringBuffer().append("@")
													.append(strUsername)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(strMovieName)
													.append("#").toString());
							String strRefId = "0";// id of the news referred
							// Packs the movie id and the comment text between literal markers:
							// movie id "42" with comment "Great" gives
							// "strmovieidS42strmovieidEGreat". The comment text is appended as is.
							String strRefData = new StringBuffer()
									.append("strmovieidS").append(strMovieId)
									.append("strmovieidE").append(strComment)
									.toString();

							// Posted with type "likeComment", an empty image argument and an empty
							// image type; the trailing 6 is passed by every submitStatus call in
							// this class.
							rat.getPassport().submitStatus(strRefId,
									"likeComment", strRefData, "", strMessage_c,
									strMessage_e, "", 6);

						} catch (Exception e) {
							// Errors are only logged, and only in debug builds; the caller is
							// never told that the status was not posted.
							if (ISDEBUG) {
								Log.e(this.getClass().getName(),
										"calling likeComment submitStatus fail",
										e);
							}
						}
					}

					// When the profile cannot be fetched, nothing is posted and the failure is
					// logged in debug builds only.
					public void onFail(final Exception e) {
						if (ISDEBUG) {
							Log.e(this.getClass().getName(),
									"calling likeComment getMyProfile fail", e);
						}
					}
				});

	}

	/**
	 * Same flow as the overload above, except that this bean supplies a single moviename, so no
	 * language check is made.
	 */
	public void likeComment(final CommentInfoByUserId commentInfo) {
		mepassport
				.getMyProfile(new BasicCallBack<MyInfoBean>() {
					public void recivedData(MyInfoBean myInfo) {
						String id = commentInfo.id,// id of this comment
								strMovieId = commentInfo.movieid,// id of the
																 // movie
																 // referred
								strMovieName = commentInfo.moviename,// name of
																	 // the
																	 // movie
																	 // referred
								strUsername = commentInfo.nickname,// name of the
																   // user
																   // who post
																   // this
																   // comment
								meppuserid = commentInfo.meppuserid,// id of the
																	// user who
																	// post this
																	// comment
								strComment = commentInfo.content; // content of this comment
						try {
							String strMessage_c = resources
									.getString(R.string.submit_status_wording_likecomment_c), strMessage_e = resources
									.getString(R.string.submit_status_wording_likecomment_e);
							strMessage_c = strMessage_c
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%TARGETUSERNAME%%%",
											new StringBuffer().append("@")
													.append(strUsername)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(strMovieName)
													.append("#").toString());
							strMessage_e = strMessage_e
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%TARGETUSERNAME%%%",
											new StringBuffer().append("@")
													.append(strUsername)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(strMovieName)
													.append("#").toString());
							String strRefId = "0";// id of the news referred
							String strRefData = new StringBuffer()
									.append("strmovieidS").append(strMovieId)
									.append("strmovieidE").append(strComment)
									.toString();
							rat.getPassport().submitStatus(strRefId,
									"likeComment", strRefData, "", strMessage_c,
									strMessage_e, "", 6);

						} catch (Exception e) {
							if (ISDEBUG) {
								Log.e(this.getClass().getName(),
										"calling likeComment submitStatus fail",
										e);
							}
						}
					}

					public void onFail(final Exception e) {
						if (ISDEBUG) {
							Log.e(this.getClass().getName(),
									"calling likeComment getMyProfile fail", e);
						}
					}
				});

	}

	/**
	 * Here the movie id and title come from the separate MovieInfo argument rather than from the
	 * comment, while the author's nickname and the text still come from commentInfo.
	 */
	public void likeComment(final CommentInfo2 commentInfo,
			final MovieInfo movieInfo) {
		mepassport
				.getMyProfile(new BasicCallBack<MyInfoBean>() {
					public void recivedData(MyInfoBean myInfo) {
						String id = commentInfo.id,// id of this comment
								strMovieId = movieInfo.id,// id of the movie
															// referred
								strMovieName = movieInfo.title,// name of the
																// movie referred
								strUsername = commentInfo.nickname,// name of
																   // the user
																   // who post
																   // this
																   // comment
								meppuserid = commentInfo.meppuserid,// id of the
																	// user who
																	// post this
																	// comment
								strComment = commentInfo.content; // content of this comment
						try {
							String strMessage_c = resources
									.getString(R.string.submit_status_wording_likecomment_c), strMessage_e = resources
									.getString(R.string.submit_status_wording_likecomment_e);
							strMessage_c = strMessage_c
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%TARGETUSERNAME%%%",
											new StringBuffer().append("@")
													.append(strUsername)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(strMovieName)
													.append("#").toString());
							strMessage_e = strMessage_e
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%TARGETUSERNAME%%%",
											new StringBuffer().append("@")
													.append(strUsername)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(strMovieName)
													.append("#").toString());
							String strRefId = "0";// id of the news referred
							String strRefData = new StringBuffer()
									.append("strmovieidS").append(strMovieId)
									.append("strmovieidE").append(strComment)
									.toString();
							rat.getPassport().submitStatus(strRefId,
									"likeComment", strRefData, "", strMessage_c,
									strMessage_e, "", 6);

						} catch (Exception e) {
							if (ISDEBUG) {
								Log.e(this.getClass().getName(),
										"calling likeComment submitStatus fail",
										e);
							}
						}
					}

					public void onFail(final Exception e) {
						if (ISDEBUG) {
							Log.e(this.getClass().getName(),
									"calling likeComment getMyProfile fail", e);
						}
					}
				});

	}

	/**
	 * Posts a "likeMovie" status; its templates have only the user and movie placeholders, and the
	 * movie id is sent as the reference data.
	 */
	public void likeMovie(final MovieInfo movieInfo) {
		mepassport
				.getMyProfile(new BasicCallBack<MyInfoBean>() {
					public void recivedData(MyInfoBean myInfo) {

						try {
							String strMessage_c = resources
									.getString(R.string.submit_status_wording_likemovie_c), strMessage_e = resources
									.getString(R.string.submit_status_wording_likemovie_e);
							strMessage_c = strMessage_c
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(movieInfo.title)
													.append("#").toString());
							strMessage_e = strMessage_e
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(movieInfo.title)
													.append("#").toString());
							// Chooses the image argument. A null or empty posterurl falls back to
							// movieInfo.image, and whichever is used is Base64-decoded and turned
							// into a String with the platform default charset. For example,
							// posterurl "" makes the image field the source. The image type is
							// "img" in both branches.
							if (movieInfo.posterurl == null
									|| movieInfo.posterurl.equals("")) {
								rat.getPassport()
										.submitStatus(
												"0",
												"likeMovie",
												movieInfo.id,
												new String(
														Base64
																.decode(movieInfo.image)),
												strMessage_c, strMessage_e,
												"img", 6);
							} else {
								rat.getPassport().submitStatus(
										"0",
										"likeMovie",
										movieInfo.id,
										new String(Base64
												.decode(movieInfo.posterurl)),
										strMessage_c, strMessage_e, "img", 6);
							}
						} catch (Exception e) {
							if (ISDEBUG) {
								Log.e(this.getClass().getName(),
										"calling likeMovie submitStatus fail",
										e);
							}
						}
					}

					public void onFail(final Exception e) {
						if (ISDEBUG) {
							Log.e(this.getClass().getName(),
									"calling likeMovie getMyProfile fail", e);
						}
					}
				});

	}

	/**
	 * Posts an "fdComment" status for a comment the caller has just written on a movie; strComment
	 * must be final because the callback reads it later.
	 */
	public void fdComment(final MovieInfo movieInfo,
			final String strComment) {

		mepassport
				.getMyProfile(new BasicCallBack<MyInfoBean>() {
					public void recivedData(MyInfoBean myInfo) {

						try {
							String strMessage_c = resources
									.getString(R.string.submit_status_wording_fdcomment_c), strMessage_e = resources
									.getString(R.string.submit_status_wording_fdcomment_e);
							strMessage_c = strMessage_c
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(movieInfo.title)
													.append("#").toString());
							strMessage_e = strMessage_e
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%MOVIENAME%%%",
											new StringBuffer().append("#")
													.append(movieInfo.title)
													.append("#").toString());
							String strRefId = "0";// id of the news referred
							String strRefData = new StringBuffer()
									.append("strmovieidS").append(movieInfo.id)
									.append("strmovieidE").append(strComment)
									.toString();
							// Uses the same poster fallback as likeMovie: an empty or null
							// posterurl switches to the Base64-decoded image field. The reference
							// data sent is movieInfo.id.
							if (movieInfo.posterurl == null
									|| movieInfo.posterurl.equals("")) {
								rat.getPassport()
										.submitStatus(
												strRefId,
												"fdComment",
												movieInfo.id,
												new String(
														Base64
																.decode(movieInfo.image)),
												strMessage_c, strMessage_e,
												"img", 6);
							} else {
								rat.getPassport().submitStatus(
										strRefId,
										"fdComment",
										movieInfo.id,
										new String(Base64
												.decode(movieInfo.posterurl)),
										strMessage_c, strMessage_e, "img", 6);
							}
						} catch (Exception e) {
							if (ISDEBUG) {
								Log.e(this.getClass().getName(),
										"calling likeMovie submitStatus fail",
										e);
							}
						}
					}

					public void onFail(final Exception e) {
						if (ISDEBUG) {
							Log.e(this.getClass().getName(),
									"calling likeMovie getMyProfile fail", e);
						}
					}
				});

	}

	/**
	 * Posts a "redeemItem" status whose templates use %%%ITEM%%% for the reward's name in #
	 * markers instead of a movie title.
	 */
	public void redeemItem(final RedeemItemBean redeemItem) {
		mepassport
				.getMyProfile(new BasicCallBack<MyInfoBean>() {
					public void recivedData(MyInfoBean myInfo) {

						try {
							String strMessage_c = resources
									.getString(R.string.submit_status_wording_redemmitem_c), strMessage_e = resources
									.getString(R.string.submit_status_wording_redemmitem_e);
							// Example: user "Ann" redeeming an item named "Ticket" gives "@Ann@"
							// and "#Ticket#" in both the Chinese and English texts.
							strMessage_c = strMessage_c
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%ITEM%%%",
											new StringBuffer()
													.append("#")
													.append(redeemItem.strName)
													.append("#").toString());
							strMessage_e = strMessage_e
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%ITEM%%%",
											new StringBuffer()
													.append("#")
													.append(redeemItem.strName)
													.append("#").toString());

							// Unlike the movie methods, the item's strImagePoster is passed
							// without any Base64 decoding, and the image type is "poster" rather
							// than "img".
							rat.getPassport().submitStatus("0", "redeemItem",// id
																			 // of
																			 // the
																			 // news
																			 // referred
									redeemItem.strId, // id of the referred
													  // reward
									redeemItem.strImagePoster, strMessage_c,
									strMessage_e, "poster", 6);
						} catch (Exception e) {
							if (ISDEBUG) {
								Log.e(this.getClass().getName(),
										"calling likeMovie submitStatus fail",
										e);
							}
						}
					}

					public void onFail(final Exception e) {
						if (ISDEBUG) {
							Log.e(this.getClass().getName(),
									"calling likeMovie getMyProfile fail", e);
						}
					}
				});
	}

	/**
	 * Posts an "addFriend" status naming both users, with the friend's name in @ markers like the
	 * current user's.
	 */
	public void addFriend(final UserInfoBean userInfo) {
		mepassport
				.getMyProfile(new BasicCallBack<MyInfoBean>() {
					public void recivedData(MyInfoBean myInfo) {

						try {
							String strMessage_c = resources
									.getString(R.string.submit_status_wording_addfriend_c), strMessage_e = resources
									.getString(R.string.submit_status_wording_addfriend_e);
							strMessage_c = strMessage_c
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%TARGETUSERNAME%%%",
											new StringBuffer().append("@")
													.append(userInfo.strName)
													.append("@").toString());
							strMessage_e = strMessage_e
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString())
									.replace(
											"%%%TARGETUSERNAME%%%",
											new StringBuffer().append("@")
													.append(userInfo.strName)
													.append("@").toString());
							// The reference id stays "0" and the friend's user id travels as the
							// reference data, which is the reverse of inviteFriend below.
							String strRefId = "0";// id of the news referred
							String strRefData = userInfo.strUserId;

							rat.getPassport().submitStatus(strRefId,
									"addFriend", strRefData, "", strMessage_c,
									strMessage_e, "", 6);

						} catch (Exception e) {
							if (ISDEBUG) {
								Log.e(this.getClass().getName(),
										"calling likeComment submitStatus fail",
										e);
							}
						}
					}

					public void onFail(final Exception e) {
						if (ISDEBUG) {
							Log.e(this.getClass().getName(),
									"calling likeComment getMyProfile fail", e);
						}
					}
				});

	}

	/**
	 * Posts an "inviteFriend" status; only %%%USERNAME%%% is filled, so the invited user's name
	 * never enters the message text.
	 */
	public void inviteFriend(final UserInfoBean userInfo) {
		mepassport
				.getMyProfile(new BasicCallBack<MyInfoBean>() {
					public void recivedData(MyInfoBean myInfo) {

						try {
							String strMessage_c = resources
									.getString(R.string.submit_status_wording_invitefriend_c), strMessage_e = resources
									.getString(R.string.submit_status_wording_invitefriend_e);
							strMessage_c = strMessage_c
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString());
							strMessage_e = strMessage_e
									.replace(
											"%%%USERNAME%%%",
											new StringBuffer().append("@")
													.append(myInfo.strName)
													.append("@").toString());
							// The invited user's id is sent as the reference id here, while the
							// reference data, image and image type are all empty strings.
							String strRefId = userInfo.strUserId;// id of the
																 // friend
																 // referred
							String strRefData = "";

							rat.getPassport().submitStatus(strRefId,
									"inviteFriend", strRefData, "",
									strMessage_c, strMessage_e, "", 6);

						} catch (Exception e) {
							if (ISDEBUG) {
								Log.e(this.getClass().getName(),
										"calling likeComment submitStatus fail",
										e);
							}
						}
					}

					public void onFail(final Exception e) {
						if (ISDEBUG) {
							Log.e(this.getClass().getName(),
									"calling likeComment getMyProfile fail", e);
						}
					}
				});
	}

}
