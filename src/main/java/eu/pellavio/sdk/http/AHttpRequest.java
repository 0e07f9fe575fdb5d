package eu.pellavio.sdk.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * Form HTTP request, run on a background thread (or in place), with an
 * optional progress dialog; the listener is called on the main thread
 */
public class AHttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    // error code given to the listener when no HTTP status came back
    public static final int ERROR_NO_RESPONSE = -1;

    private static final int TIMEOUT_MS = 30 * 1000;
    private static final String ENCODING = "UTF-8";

    private final Context context;
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Object tag;
    private HttpMethod method = HttpMethod.GET;
    private HashMap<String, Object> parameters;
    private boolean isAsynchronous = true;
    private String loadingText;
    private boolean isLoaderDisplayed = false;
    private OnAHttpRequestListener listener;
    private ProgressDialog progressDialog;

    public AHttpRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public AHttpRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public AHttpRequest setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public AHttpRequest setParameters(HashMap<String, Object> parameters) {
        this.parameters = parameters;
        return this;
    }

    public AHttpRequest setAsynchronous(boolean asynchronous) {
        this.isAsynchronous = asynchronous;
        return this;
    }

    public AHttpRequest setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        return this;
    }

    /**
     * Shows a progress dialog while the request runs (only with an Activity context)
     */
    public AHttpRequest displayLoader(boolean display) {
        this.isLoaderDisplayed = display;
        return this;
    }

    public AHttpRequest setOnHttpRequestListener(OnAHttpRequestListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs the request. Asynchronous: on a new thread, I/O errors go to the listener.
     * Synchronous: in place, I/O errors are thrown.
     *
     * @return true if the request was started
     */
    public boolean start() throws ClientProtocolException, IOException {
        if (url == null) {
            return false;
        }
        showLoader();
        if (isAsynchronous) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        execute();
                    } catch (IOException e) {
                        deliver(ERROR_NO_RESPONSE, null);
                    } catch (RuntimeException e) {
                        deliver(ERROR_NO_RESPONSE, null);
                    }
                }
            }, "AHttpRequest").start();
        } else {
            try {
                execute();
            } catch (IOException e) {
                dismissLoader();
                throw e;
            }
        }
        return true;
    }

    private void execute() throws IOException {
        String query = encodeParameters();
        boolean isPost = method == HttpMethod.POST;
        String target = url;
        if (!isPost && query.length() > 0) {
            target += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            if (isPost) {
                byte[] body = query.getBytes(ENCODING);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                deliver(status, readBody(connection.getInputStream()));
            } else {
                deliver(status, null);
            }
        } finally {
            connection.disconnect();
        }
    }

    private String encodeParameters() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), ENCODING));
            }
        }
        return sb.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), ENCODING);
        } finally {
            in.close();
        }
    }

    // HTTP 200 with a body is a success, anything else a failure; always on the main thread
    private void deliver(final int status, final String response) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                dismissLoader();
                if (listener == null) {
                    return;
                }
                if (status == HttpURLConnection.HTTP_OK && response != null) {
                    listener.onAHttpRequestSuccess(AHttpRequest.this, response);
                } else {
                    listener.onAHttpRequestFail(AHttpRequest.this, status);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }

    private void showLoader() {
        if (!isLoaderDisplayed || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(loadingText);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissLoader() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
