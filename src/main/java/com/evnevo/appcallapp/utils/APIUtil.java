/*
 * Builds URLs for the ticketing transaction endpoints, sends them over HTTP through NetUtil, and
 * returns parsed results through BasicCallBack. The four transaction methods (begin, add token,
 * fail, success) each build a URL with a private path builder, add query or form parameters, and
 * go through callPostAPI, then parse the raw JSON string again into their own response type. Every
 * generic caller first parses the body as BasicResponse and treats a non-null returnStatus other
 * than "OK" as failure: the asynchronous ones report onFail, and the synchronous ones return null.
 * The only shared state is TIME_OUT and the debug flag read from AppCallAppManager.
 */
package com.evnevo.appcallapp.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.appcallapp.AppCallAppManager;
import com.evnevo.appcallapp.bean.AddTokenKey;
import com.evnevo.appcallapp.bean.BasicResponse;
import com.evnevo.appcallapp.bean.BeginTransactionKey;
import com.evnevo.appcallapp.bean.BeginTransactionRasp;
import com.evnevo.appcallapp.bean.TransactionFailKey;
import com.evnevo.appcallapp.bean.TransactionSuccessKey;
import com.evnevo.appcallapp.bean.TransactionUpdateResp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers only; the asynchronous methods start a new Thread on every call and run their
 * callbacks on that thread, so callers must move any UI work to the main thread themselves.
 */
public class APIUtil {

    /**
     * Evaluates to 180000 and is passed as the timeout argument to every NetUtil call below;
     * because it is public and not final, changing it affects all later requests.
     */
    public static int TIME_OUT = 3 * 60 * 1000;

    public static final String API_DOMAIN_ME = "https://ticketing.example/java/api";

    private static StringBuffer getTransactionBeginAPI(StringBuffer apiBuffer, String domain, String showid, String venueid, String scheduleid) {
        apiBuffer.append(domain);
        apiBuffer.append("/ticketing/transaction/begin/").append(showid);
        apiBuffer.append("/").append(venueid);
        apiBuffer.append("/").append(scheduleid);
        apiBuffer.append(".json");
        return apiBuffer;
    }

    /**
     * Same layout as the begin path but with the addtoken segment, so both requests identify the
     * show, venue and schedule in the path.
     */
    private static StringBuffer getTransactionAddTokenAPI(StringBuffer apiBuffer, String domain, String showid, String venueid, String scheduleid) {
        apiBuffer.append(domain);
        apiBuffer.append("/ticketing/transaction/addtoken/").append(showid);
        apiBuffer.append("/").append(venueid);
        apiBuffer.append("/").append(scheduleid);
        apiBuffer.append(".json");
        return apiBuffer;
    }

    /**
     * Fixed path with no ids, because the transaction id travels in the POST body built by
     * callTransactionFail.
     */
    private static StringBuffer getTransactionFallAPI(StringBuffer apiBuffer, String domain) {
        apiBuffer.append(domain);
        apiBuffer.append("/ticketing/transaction/failed.json");
        return apiBuffer;
    }

    /**
     * Fixed path; callTransactionSuccess carries the transaction details as form fields.
     */
    private static StringBuffer getTransactionSuccessAPI(StringBuffer apiBuffer, String domain) {
        apiBuffer.append(domain);
        apiBuffer.append("/ticketing/transaction/success.json");
        return apiBuffer;
    }

    /**
     * Puts every parameter in the URL itself and passes null maps to callPostAPI, so the request
     * body carries no form fields.
     */
    public static void beginTransaction(BeginTransactionKey key, final BasicCallBack<BeginTransactionRasp> bc) {

        StringBuffer apiBuffer = new StringBuffer();

        apiBuffer = APIUtil.getTransactionBeginAPI(apiBuffer, key.domain, key.showid, key.venueid, key.scheduleid);

        //params
        apiBuffer.append("?lang=").append(key.lang);
        apiBuffer.append("&appid=").append(key.appId);
        apiBuffer.append("&UDID=").append(key.udid);
        apiBuffer.append("&dt=").append("android");

        // encryptQuery is appended as is after "&", so it must already be in key=value form; it is
        // skipped when null or empty.
        if (!TextUtils.isEmpty(key.encryptQuery)) {
            apiBuffer.append("&").append(key.encryptQuery);
        }

        // callPostAPI has already rejected non-OK statuses, so this callback only sees bodies that
        // passed that check and parses them a second time into the specific response type.
        callPostAPI(apiBuffer.toString(), null, null, new BasicCallBack<String>() {
            @Override
            public void recivedData(String data) {
                Gson gson = new Gson();
                BeginTransactionRasp result = gson.fromJson(data, new TypeToken<BeginTransactionRasp>() {
                }.getType());

                // Runs on the worker thread started by callPostAPI, not on the thread that called
                // beginTransaction.
                bc.recivedData(result);
            }

            @Override
            public void onFail(Exception ex) {
                bc.onFail(ex);
            }
        });
    }

    /**
     * Mirrors beginTransaction step for step, differing only in the addtoken path and in parsing
     * into TransactionUpdateResp.
     */
    public static void addToken(AddTokenKey key, final BasicCallBack<TransactionUpdateResp> bc) {

        StringBuffer apiBuffer = new StringBuffer();

        apiBuffer = APIUtil.getTransactionAddTokenAPI(apiBuffer, key.domain, key.showid, key.venueid, key.scheduleid);

        //params
        apiBuffer.append("?lang=").append(key.lang);
        apiBuffer.append("&appid=").append(key.appId);
        apiBuffer.append("&UDID=").append(key.udid);
        apiBuffer.append("&dt=").append("android");

        if (!TextUtils.isEmpty(key.encryptQuery)) {
            apiBuffer.append("&").append(key.encryptQuery);
        }

        callPostAPI(apiBuffer.toString(), null, null, new BasicCallBack<String>() {
            @Override
            public void recivedData(String data) {
                Gson gson = new Gson();
                TransactionUpdateResp result = gson.fromJson(data, new TypeToken<TransactionUpdateResp>() {
                }.getType());

                bc.recivedData(result);
            }

            @Override
            public void onFail(Exception ex) {
                bc.onFail(ex);
            }
        });
    }

    /**
     * Splits the data into URL query parameters (lang, tm, dt, UDID) and form fields
     * (transactionid, reason), then posts both through callPostAPI.
     */
    public static void callTransactionFail(TransactionFailKey key, final BasicCallBack<BasicResponse> bc) {
        StringBuffer apiBuffer = new StringBuffer();
        Map<String, String> queryParameters = new HashMap<>(), postParameters = new HashMap<>();
        apiBuffer = APIUtil.getTransactionFallAPI(apiBuffer, key.domain);

        queryParameters.put("lang", key.lang);
        queryParameters.put("tm", key.getTm());
        queryParameters.put("dt", key.dt);
        queryParameters.put("UDID", key.udid);

        postParameters.put("transactionid", key.getTransactionId());
        postParameters.put("reason", key.reason);

        // Logs both maps before sending, and only when AppCallAppManager.ISDEBUG is set.
        if (AppCallAppManager.ISDEBUG)
            Log.d(APIUtil.class.getName(), "callTransactionFail: + " + queryParameters.toString() + "//" + postParameters.toString());

        callPostAPI(apiBuffer.toString(), queryParameters, postParameters, new BasicCallBack<String>() {
            @Override
            public void recivedData(String data) {
                Gson gson = new Gson();
                BasicResponse result = gson.fromJson(data, new TypeToken<BasicResponse>() {
                }.getType());

                bc.recivedData(result);
            }

            @Override
            public void onFail(Exception ex) {
                bc.onFail(ex);
            }
        });
    }

    /**
     * Same query keys as the failure call, while the POST body carries the transaction id together
     * with rsid, rvid, rschid, ticket and time.
     */
    public static void callTransactionSuccess(TransactionSuccessKey key, final BasicCallBack<BasicResponse> bc) {
        StringBuffer apiBuffer = new StringBuffer();
        Map queryParameters = new HashMap<>(), postParameters = new HashMap<>();
        apiBuffer = APIUtil.getTransactionSuccessAPI(apiBuffer, key.domain);


        queryParameters.put("lang", key.lang);
        queryParameters.put("tm", key.getTm());
        queryParameters.put("UDID", key.udid);
        queryParameters.put("dt", key.dt);

        postParameters.put("transactionid", key.getTransactionId());
        postParameters.put("rsid", key.rsid);
        postParameters.put("rvid", key.rvid);
        postParameters.put("rschid", key.rschid);
        postParameters.put("ticket", key.ticket);
        postParameters.put("time", key.getTime());

        callPostAPI(apiBuffer.toString(), queryParameters, postParameters, new BasicCallBack<String>() {
            @Override
            public void recivedData(String data) {
                Gson gson = new Gson();
                BasicResponse result = gson.fromJson(data, new TypeToken<BasicResponse>() {
                }.getType());

                bc.recivedData(result);
            }

            @Override
            public void onFail(Exception ex) {
                bc.onFail(ex);
            }
        });
    }

    /**
     * Blocks the calling thread for up to TIME_OUT. It uses POST only when the post map is
     * non-null and non-empty, otherwise GET with mpParameter alone. It returns the raw body, or
     * null on any exception or non-OK status.
     */
    public static String callAPISynchronous(String strAPI, Map mpParameter, Map mpPostParameter) {
        boolean bnIsPost = (mpPostParameter != null && mpPostParameter.size() > 0) ? true : false;
        String strResult = null;
        try {
            // Sets NetUtil's default encoding before each request; callPostAPI passes "UTF-8" as
            // an argument instead.
            NetUtil.setDefEncoding("UTF-8");
            if (bnIsPost) {
                strResult = NetUtil.getPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT);
                if (AppCallAppManager.ISDEBUG)
                    Log.d(APIUtil.class.getName(), "callAPI:" + strAPI + ":parameter:" + mpParameter + "result: " + strResult);
            } else {
                strResult = NetUtil.getResult(strAPI, mpParameter, TIME_OUT);
                if (AppCallAppManager.ISDEBUG)
                    Log.d(APIUtil.class.getName(), "callAPI:" + strAPI + ":parameter:" + mpParameter + "result: " + strResult);
            }

            Gson gson = new Gson();
            // Gson returns null for an empty body, so reading returnStatus below then throws, and
            // the catch turns that into a null result.
            BasicResponse result = gson.fromJson(strResult, new TypeToken<BasicResponse>() {
            }.getType());

            if (AppCallAppManager.ISDEBUG)

                Log.d(APIUtil.class.getSimpleName(), "log: callAPI: " + strResult);
            // A body without returnStatus counts as success and is returned unchanged;
            // {"returnStatus":"FAIL"} yields null.
            if (null != result.returnStatus && !result.returnStatus.equals("OK")) {
                strResult = null;
                return strResult;
            }
        } catch (Exception ex) {
            strResult = null;
            ex.printStackTrace();
        }

        return strResult;
    }

    /**
     * Unlike callAPISynchronous, this always POSTs, even when the post map is null or empty.
     */
    public static String callPostAPISynchronous(String strAPI, Map mpParameter, Map mpPostParameter) {
        String strResult = null;
        try {
            NetUtil.setDefEncoding("UTF-8");
            strResult = NetUtil.getPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT);
            if (AppCallAppManager.ISDEBUG)
                Log.d(APIUtil.class.getName(), "callAPI:" + strAPI + ":parameter:" + mpParameter + "result: " + strResult);


            Gson gson = new Gson();
            BasicResponse result = gson.fromJson(strResult, new TypeToken<BasicResponse>() {
            }.getType());

            if (AppCallAppManager.ISDEBUG)
                Log.d(APIUtil.class.getSimpleName(), "log: callAPI: " + strResult);
            if (null != result.returnStatus && !result.returnStatus.equals("OK")) {
                strResult = null;
                return strResult;
            }
        } catch (Exception ex) {
            strResult = null;
            ex.printStackTrace();
        }

        return strResult;
    }

    /**
     * GET/POST API
     *
     * @param strAPI
     * @param mpParameter
     * @param mpPostParameter
     * @param bc
     */
    public static void callAPI(String strAPI, Map mpParameter, Map mpPostParameter, final BasicCallBack<String> bc) {

        // The anonymous Thread reads the effectively final parameters, so the maps are used after
        // callAPI has returned and should not be modified by the caller meanwhile.
        Thread t = new Thread() {
            public void run() {
                // Same choice as callAPISynchronous: a null or empty post map sends a GET.
                boolean bnIsPost = (mpPostParameter != null && mpPostParameter.size() > 0) ? true : false;
                String strResult;
                try {
                    NetUtil.setDefEncoding("UTF-8");
                    if (bnIsPost) {

                        if (AppCallAppManager.ISDEBUG)
                            Log.d(APIUtil.class.getName(), "callAPI:" + strAPI + ":parameter:" + mpParameter + " / post: " + mpPostParameter);

                        strResult = NetUtil.getPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT);
                        if (AppCallAppManager.ISDEBUG)
                            Log.d(APIUtil.class.getName(), "callAPI:" + strAPI + ":parameter:" + mpParameter + "result: " + strResult);
                    } else {
                        if (AppCallAppManager.ISDEBUG)
                            Log.d(APIUtil.class.getName(), "callAPI:" + strAPI + ":parameter:" + mpParameter);
                        strResult = NetUtil.getResult(strAPI, mpParameter, TIME_OUT);
                        if (AppCallAppManager.ISDEBUG)
                            Log.d(APIUtil.class.getName(), "callAPI:" + strAPI + ":parameter:" + mpParameter + "result: " + strResult);
                    }


                    Gson gson = new Gson();
                    BasicResponse result = gson.fromJson(strResult, new TypeToken<BasicResponse>() {
                    }.getType());

                    if (AppCallAppManager.ISDEBUG)
                        Log.d(APIUtil.class.getSimpleName(), "log: callAPI: " + strResult);
                    // Passes the server's reason as the exception message, which is null when the
                    // body has none.
                    if (null != result.returnStatus && !result.returnStatus.equals("OK")) {
                        bc.onFail(new Exception(result.reason));
                        return;
                    }


                    // If recivedData itself throws, the catch below also calls onFail, so a
                    // callback can receive both calls for one request.
                    bc.recivedData(strResult);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    bc.onFail(ex);
                }
            }
        };
        t.start();
    }


    /**
     * POST API
     *
     * @param strAPI
     * @param mpParameter
     * @param mpPostParameter
     * @param bc
     */
    public static void callPostAPI(String strAPI, Map mpParameter, Map mpPostParameter, final BasicCallBack<String> bc) {

        // Always POSTs, passing "UTF-8" directly to NetUtil. The transaction methods above depend
        // on this method, so its status check governs all of them.
        Thread t = new Thread() {
            public void run() {
                try {

                    if (AppCallAppManager.ISDEBUG)
                        Log.d(APIUtil.class.getName(), "callPostAPI " + strAPI + " :parameter:" + mpParameter + " / post: " + mpPostParameter);

                    String strResult = NetUtil.getPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT, null, null, "UTF-8");
                    if (AppCallAppManager.ISDEBUG)
                        Log.d(APIUtil.class.getName(), "callPostAPI " + strAPI + " result: " + strResult);


                    Gson gson = new Gson();
                    BasicResponse result = gson.fromJson(strResult, new TypeToken<BasicResponse>() {
                    }.getType());

                    // A body without returnStatus passes as success; an empty body makes result
                    // null, and the resulting exception reaches onFail through the catch.
                    if (null != result.returnStatus && !result.returnStatus.equals("OK")) {
                        bc.onFail(new Exception(result.reason));
                        return;
                    }


                    bc.recivedData(strResult);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    bc.onFail(ex);
                }
            }
        };
        t.start();
    }


    /**
     * Same flow as callPostAPI, but sends the request through NetUtil's multipart variant.
     */
    public static void callMultipartPostAPI(String strAPI, Map mpParameter, Map mpPostParameter, final BasicCallBack<String> bc) {

        Thread t = new Thread() {
            public void run() {
                try {

                    if (AppCallAppManager.ISDEBUG)
                        Log.d(APIUtil.class.getName(), "callPostAPI " + strAPI);

                    String strResult = NetUtil.getMultipartPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT, null, null, "UTF-8");
                    if (AppCallAppManager.ISDEBUG)
                        Log.d(APIUtil.class.getName(), "callPostAPI " + strAPI + " result: " + strResult);

                    // These debug logs convert both maps to JSONObject only after the request has
                    // finished, so they show what was sent, not the response.
                    if (AppCallAppManager.ISDEBUG)
                        Log.d(APIUtil.class.getName(), "loginwb mpParameter: " + new JSONObject(mpParameter).toString());
                    if (AppCallAppManager.ISDEBUG)
                        Log.d(APIUtil.class.getName(), "loginwb mpPostParameter: " + new JSONObject(mpPostParameter).toString());

                    Gson gson = new Gson();
                    BasicResponse result = gson.fromJson(strResult, new TypeToken<BasicResponse>() {
                    }.getType());

                    // Same status rule as the other callers: a non-null status other than "OK"
                    // goes to onFail with the server's reason.
                    if (null != result.returnStatus && !result.returnStatus.equals("OK")) {
                        bc.onFail(new Exception(result.reason));
                        return;
                    }


                    bc.recivedData(strResult);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    bc.onFail(ex);
                }
            }
        };
        t.start();
    }

}
