/*
 * Sends one HTTP request through the LoopJ async client using the URL, method, parameters and
 * context held by a SabianOnlineHandler, and reports the outcome to the handler's request
 * listener. The listener hears onBeforeLoad first, then onSuccessLoad or onErrorLoad when the
 * async callback fires. On an error whose body getApiErrorResponse can parse, the parsed error
 * object is also stored on the handler.
 */
package com.drarifen.universal.dev2018.operations.online.clients;

import android.content.Context;

import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Loads online data using the LoopJ client
 */
public class LoopJOnlineClient implements IOnlineClient {
    /**
     * Ships a request to the web
     */
    @Override
    public void load(final SabianOnlineHandler handler) {
        final SabianOnlineHandler.OnRequestListener onRequestListener = handler.getOnRequestListener();
        SabianOnlineHandler.Method method = handler.getMethod();
        Context _context = handler.getContext();
        String url = handler.getUrl();

        SabianUtilities.WriteLog("Sabian Online Loader Using Loop J to send data");

        /**
         * We have a listener here
         */
        if (onRequestListener != null) {
            onRequestListener.onBeforeLoad();
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();

        // A null parameter map sends the request with no parameters; otherwise the map is wrapped
        // in RequestParams.
        RequestParams _params = null;
        if (handler.getParams() != null)
            _params = new RequestParams(handler.getParams());

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (onRequestListener != null) {
                    // The body bytes become text using the platform default charset.
                    onRequestListener.onSuccessLoad((new String(response)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // When getApiErrorResponse yields a map, its "title" and "message" entries go to
                // the listener; a null result falls back to the generic connection message below.
                HashMap<String, String> hResponse = SabianOnlineHandler.getApiErrorResponse(statusCode, errorResponse);

                if (hResponse != null) {

                    if (onRequestListener != null) {
                        onRequestListener.onErrorLoad(hResponse.get("title"), hResponse.get("message"), statusCode);
                        SabianUtilities.WriteLog("SabianOnlineHandler-Async : " + hResponse.get("message"));
                        handler.setErrorResponse(SabianOnlineHandler.getApiErrorResponseObject(statusCode, errorResponse));
                    }

                } else {
                    if (onRequestListener != null) {
                        onRequestListener.onErrorLoad("Error", "Could not connect to server.", statusCode);
                        SabianUtilities.WriteLog("SabianOnlineHandler-Async : " + e.getMessage());
                    }
                }
            }
        };

        // Only GET and POST are dispatched; any other method returns without sending, after
        // onBeforeLoad has already fired.
        if (method == SabianOnlineHandler.Method.GET)
            httpClient.get(_context, url, _params, responseHandler);
        else if (method == SabianOnlineHandler.Method.POST)
            httpClient.post(_context, url, _params, responseHandler);
    }

}
