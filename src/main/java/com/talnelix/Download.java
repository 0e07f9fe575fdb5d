/*
 * Runs an HTTP GET on a background thread that the constructor starts, and reports progress to
 * native code under the int handle the native side passed in. The status goes from starting to in
 * progress and then to complete or error; the length is reported before any data, and each chunk
 * of up to 4096 bytes is passed along with its byte count. The user agent is one static value
 * shared by all downloads, so setUserAgent must run before a download's thread builds its request.
 * cancel only sets a flag that is checked between reads.
 */
package com.talnelix;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Download {
    static private String mUserAgentStatic = "";
    static public void setUserAgent(String useragent) {
        mUserAgentStatic = useragent;
    }
    
    static public void setUserAgentStart(@SuppressWarnings("UnusedParameters") String ua)
    {
        //Empty
    }
    
    
    static public String getUserAgent() {
        return mUserAgentStatic;
    }
    
    
    
    static private final int DOWNLOAD_STARTING    = 0;
    static private final int DOWNLOAD_INPROGRESS  = 1;
    static private final int DOWNLOAD_ERROR       = 2;
    static private final int DOWNLOAD_COMPLETE    = 3;
    static private final int BUFFER_SIZE = 4096;
    
    
    /**
     * Int handle from native code, passed back unchanged on every native call.
     */
    private int mAndroidDownloadPtr = 0;
    /**
     * Seconds, converted to milliseconds for both the connect and socket read timeouts.
     */
    private int mTimeout;
    private String mUrl;
    private boolean mCancel = false;
    private Thread mThread = null;
    
    public Download(int androidDownloadPtr, int timeout, String url, @SuppressWarnings("UnusedParameters") String uaStart) {
        mAndroidDownloadPtr = androidDownloadPtr;
        mUrl = url;
        mTimeout = timeout;
        // Starting is reported before the thread exists, so native code sees it ahead of any other
        // status.
        setStatus(androidDownloadPtr, DOWNLOAD_STARTING);
        mThread = new Thread(mWorker);
        mThread.start();
    }
    
    public void cancel() {
        mCancel = true;
    }
    
    private Runnable mWorker = new Runnable() {
        public void run() {
            try {
                HttpGet request = new HttpGet(mUrl);
                request.addHeader("User-Agent", mUserAgentStatic);
            
                HttpParams params = new BasicHttpParams();
                // e.g. a timeout of 30 gives 30000 ms to connect and 30000 ms of allowed silence
                // between received packets.
                HttpConnectionParams.setConnectionTimeout(params, mTimeout * 1000);
                HttpConnectionParams.setSoTimeout(params, mTimeout * 1000);
                DefaultHttpClient client = new DefaultHttpClient(params);
                HttpResponse response = client.execute(request);
            
                // Any status other than 200, including other 2xx codes, is reported as an error.
                if (response.getStatusLine().getStatusCode() == 200) {
                    Header contentLength = response.getFirstHeader("Content-Length");
                    if (contentLength == null) {
                        // A response without Content-Length still reports a length, 9999999, so
                        // native code always gets a length before data.
                        setLength(mAndroidDownloadPtr, 9999999);
                    }
                    
                    else {
                        // A non-numeric header value throws NumberFormatException, which is caught
                        // below and reported as an error.
                        setLength(mAndroidDownloadPtr, Long.valueOf(contentLength.getValue()));
                    }
                
                    setStatus(mAndroidDownloadPtr, DOWNLOAD_INPROGRESS);
                
                    InputStream inStream = response.getEntity().getContent();
                    byte[] buffer = new byte[BUFFER_SIZE];
                
                    // The cancel flag is checked once per chunk, so cancelling takes effect after
                    // the current read returns.
                    while (mCancel == false) {
                        int count = inStream.read(buffer, 0, BUFFER_SIZE);
                
                        if (count == -1) {
                            // EOF.
                            break;
                        }
                    
                        // The same buffer is refilled on every pass, so native code has to consume
                        // or copy the bytes before this call returns.
                        supplyData(mAndroidDownloadPtr, buffer, count);
                    }
                
                    // Reached both at end of stream and after a cancel, so the status alone does
                    // not tell the two apart.
                    setStatus(mAndroidDownloadPtr, DOWNLOAD_COMPLETE);
                    inStream.close();
                }
                
                else {
                    onError();
                }
            }
            
            catch (Exception e) {
                // Connection, timeout, parse and read failures all land here, even after the
                // status has moved to in progress.
                onError();
            }
        }
    };

    public void onError() {
        setStatus(mAndroidDownloadPtr, DOWNLOAD_ERROR);
    }
    
    public native void setStatus(int androidDownloadPtr, int status);
    private native void setLength(int androidDownloadPtr, long length);
    private native void supplyData(int androidDownloadPtr, byte[] array, long length);
}
