/*
 * Builds an asynchronous AHttpRequest from a method, URL, parameters, tag and listener, then
 * starts it. Every overload funnels into the eight-argument requestHttp. That method falls back to
 * a default loading text when none is given and returns whether start succeeded.
 */
package eu.pellavio.sdk.app.utils;

import android.content.Context;

import eu.pellavio.sdk.http.AHttpRequest;
import eu.pellavio.sdk.http.OnAHttpRequestListener;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class ASyncTaskUtils {
  private static boolean requestHttp(Context context, AHttpRequest.HttpMethod method, String url, HashMap<String, Object> parameters, OnAHttpRequestListener listener) {
    // The null here binds to the Object tag of the seven-argument overload, so the loader is shown
    // with no tag.
    return requestHttp(context, method, url, parameters,  true, null, listener);
  }

  public static boolean requestHttp(Context context, AHttpRequest.HttpMethod method, String url, HashMap<String, Object> parameters, boolean showDisplayLoader, String loadingMessage, Object tag, OnAHttpRequestListener listener) {
    boolean execState = false;

    AHttpRequest aRequest = new AHttpRequest(context, url);
    aRequest.setTag(tag);
    aRequest.setMethod(method)
      .setParameters(parameters)
      .setAsynchronous(true);
    
    if(loadingMessage != null) aRequest.setLoadingText(loadingMessage);
    else aRequest.setLoadingText("Loading...");

    if(showDisplayLoader) aRequest.displayLoader(true);
    aRequest.setOnHttpRequestListener(listener);
    try {
      // If start throws, the exception is only printed and execState stays false, so callers see
      // just a false return.
      execState = aRequest.start();
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return execState;
  }

  public static boolean requestHttp(Context context, AHttpRequest.HttpMethod method, String url, HashMap<String, Object> parameters, boolean showDisplayLoader, Object tag, OnAHttpRequestListener listener) {
    // A null loading message makes the eight-argument overload use its default text.
    return requestHttp(context, method, url, parameters, showDisplayLoader, null, tag, listener);
  }

  public static boolean httpPOST(Context context, String url, HashMap<String, Object> parameters, OnAHttpRequestListener listener) {
    // Sends a POST with the loader shown, the default loading text and no tag.
    return requestHttp(context, AHttpRequest.HttpMethod.POST, url, parameters, listener);
  }

  public static boolean httpPOST(Context context, String url, HashMap<String, Object> parameters, 
      boolean showDisplayLoader, String loadingText, Object tag, OnAHttpRequestListener listener) {
    return requestHttp(context, AHttpRequest.HttpMethod.POST,  url, parameters, showDisplayLoader, loadingText, tag, listener);
  }
}
