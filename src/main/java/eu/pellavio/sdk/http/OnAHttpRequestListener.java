package eu.pellavio.sdk.http;

/**
 * Listener for a AHttpRequest
 *
 */
public interface OnAHttpRequestListener {

    /**
     * Called on a request success
     *
     * @param request the original AHttpRequest
     * @param response the result of the request
     */
    void onAHttpRequestSuccess(AHttpRequest request, String response);

    /**
     * Called on a request failure
     * @param request the original AHttpRequest
     * @param error the error code
     */
    void onAHttpRequestFail(AHttpRequest request, int error);

}
