/*
 * Runs HTTP GET requests as background tasks: decoding an image into a Bitmap, fetching a text
 * reply, reading two numbers from a "||"-separated reply, and sending banner click and close
 * tracking calls. Each task overrides doInBackground of BaseThreadTask and works on the inherited
 * mURL field. The two tracking tasks build mURL in their constructors from Constants. The other
 * three read mURL as it was set before they run. getParamsFromURL splits a URL's query string into
 * name-value pairs.
 */
package com.privevan.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class NetworkManager extends BaseNetworkManager {

    public static class GetImage extends BaseThreadTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void params) {
            Bitmap mBitmap = null;
            // Declared outside both try blocks so that the decoding step can use the stream opened
            // in the first one.
            BufferedInputStream bis;

            // If opening the request throws, the task returns null before any decoding is
            // attempted.
            try {
                InputStream in = getInputStreamFromHttpGet(mURL);
                bis = new BufferedInputStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                // decodeStream returns null for data it cannot decode, so a null result can mean a
                // failed request or an unreadable image. The stream is closed only when decoding
                // does not throw.
                mBitmap = BitmapFactory.decodeStream(bis);
                bis.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return mBitmap;
        }
    } // end getImage Class

    public static class GetInfo extends BaseThreadTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void params) {
            // Starts as the empty string, so a request that throws yields "" rather than null.
            String result = "";
            try {
                // Only spaces and pipes are escaped. For example "a b|c" becomes "a%20b%7Cc". Any
                // other character is passed through unchanged.
                String url = mURL.replace(" ", "%20").replace("|", "%7C");
                Configure.Log("GetInfo url: " + url);
                result = getStringFromHttpGet(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }
    } // end getinfo Class

    public static class IntiBanner extends BaseThreadTask<Void, Void, Void> {
        /**
         * These defaults stay in place when the reply is null, empty or not numeric. The task
         * itself returns null, so the parsed values are only available through these fields.
         */
        int trademark = 1;
        int interval = 15;

        @Override
        protected Void doInBackground(Void params) {
            String url = mURL.replace(" ", "%20").replace("|", "%7C");
            Configure.Log("IntiBanner url: " + url);

            String result = NetworkManager.getStringFromHttpGet(url);
            if (result != null) {
                // The reply is split on the literal "||". For example "2||20" gives trademark 2
                // and interval 20.
                String[] tempInfo = result.split("\\|\\|");
                try {
                    if (tempInfo.length > 0)
                        trademark = Integer.parseInt(tempInfo[0]);
                } catch (Exception e) {
                    Configure.Error("Parse trademark fail!");
                    e.printStackTrace();
                }
                try {
                    // interval is reset before parsing, so a reply with one field, or a second
                    // field that fails to parse, leaves it at 15.
                    interval = 15;
                    if (tempInfo.length > 1) {
                        interval = Integer.parseInt(tempInfo[1]);
                        // Values above 30 fall back to 15 rather than to 30. For example "1||45"
                        // gives interval 15. No lower bound is checked, so 0 or negative values
                        // are kept.
                        if (interval > 30) {
                            interval = 15;
                        }
                    }
                } catch (Exception e) {
                    Configure.Error("Parse interval fail!");
                    e.printStackTrace();
                }
            }
            return null;
        }
    } // end init

    public static class TrackingBannerClicked extends
            BaseThreadTask<Void, Void, Void> {

        public TrackingBannerClicked(String tmpCID) {
            Configure.Info("Banner Clicked");
            Configure.Log("TrackingBannerClicked: " + "cid=" + tmpCID);

            // The query is built by plain concatenation, so tmpCID and the Constants values go
            // into the URL exactly as they are.
            this.mURL = Constants.API_CLICK_BANNER + "&dname="
                    + Constants.UserName + "&pid=" + Constants.PID
                    + "&cid=" + tmpCID + "&did=" + Constants.UDID;
        }

        @Override
        protected Void doInBackground(Void params) {
            httpGet(mURL);
            return null;
        }

    } // end trackingBannerClick

    public static class TrackingBannerClosed extends
            BaseThreadTask<Void, Void, Void> {

        public TrackingBannerClosed(String tmpCID, int duration, String mode) {
            Configure.Info("Banner Closed: " + mode);
            Configure.Log("TrackingBannerClosed: " + "cid=" + tmpCID
                    + "duration=" + duration + "format=" + mode);

            // Same query as the click call, plus the display duration and format string supplied
            // by the caller.
            this.mURL = Constants.API_CLOSE_BANNER + "&dname="
                    + Constants.UserName + "&pid=" + Constants.PID
                    + "&cid=" + tmpCID + "&did=" + Constants.UDID
                    + "&duration=" + duration + "&format=" + mode;
        }

        @Override
        protected Void doInBackground(Void params) {
            httpGet(mURL);
            return null;
        }

    } // end trackingBannerClosed

    public static ArrayList<NameValuePair> getParamsFromURL(String tmpURL) {
        ArrayList<NameValuePair> dict;
        try {
            dict = new ArrayList<NameValuePair>();

            // A URL without "?" yields an empty list, not null.
            if (tmpURL.contains("?")) {
                // Everything after the first "?" is split on "&". For example "x?p=1&q=2" gives
                // the pairs (p,1) and (q,2).
                String[] tmpArray = tmpURL.substring(tmpURL.indexOf("?") + 1)
                        .split("&");
                for (int i = 0; i < tmpArray.length; i++) {

                    try {
                        // The name runs up to the first "=" and the value is the rest, so "a=b=c"
                        // gives name "a" and value "b=c". A piece with no "=" makes indexOf return
                        // -1, and substring then throws. The inner catch drops that piece and
                        // keeps the others.
                        dict.add(new BasicNameValuePair(tmpArray[i].substring(0,
                                tmpArray[i].indexOf("=")), tmpArray[i]
                                .substring(tmpArray[i].indexOf("=") + 1)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Reached when tmpURL is null, since contains throws. A null input therefore returns
            // null.
            return null;
        }
        return dict;
    }
}
