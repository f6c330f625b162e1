/*
 * Sends one HTTP request through Volley using a SabianOnlineHandler's URL, method, parameters,
 * headers, timeout, retries, caching and listener. One static RequestQueue is shared by every
 * load, and on devices below Lollipop the first load may build it over a HurlStack with a custom
 * TLS socket factory. SabianRetryPolicy limits retries on HTTP errors to a chosen set of status
 * codes, and the private StringRequest decodes the body and hands it to the listener. For GET the
 * parameters are appended to the URL; otherwise Volley takes them from getParams.
 */
package com.drarifen.universal.dev2018.operations.online.clients;

import android.content.Context;
import android.os.Build;

import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler;
import com.drarifen.universal.dev2018.operations.online.sockets.TLSSocketFactory;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the volley online api to send data to the web
 */
public class VolleyOnlineClient implements IOnlineClient {
    /**
     * Shared by all instances, built lazily in getQueue and never reset.
     */
    private static RequestQueue sQueue;

    /**
     * The app's one request queue, built on the first call with that call's stack.
     */
    public static synchronized RequestQueue getQueue(Context context, HurlStack stack) {
        // Only the first call's stack is used; later stacks are ignored, so the TLS choice of the
        // first load applies to every request, and a null stack lets Volley pick its default. The
        // application context keeps the queue from holding an activity.
        if (sQueue == null)
            sQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
        return sQueue;
    }

    /**
     * Sends out a simple post or get request to a url
     */
    @Override
    public void load(final SabianOnlineHandler handler) {
        Context _context = handler.getContext();
        final SabianOnlineHandler.OnRequestListener onRequestListener = handler.getOnRequestListener();
        final int _timeout = handler.getTimeout();
        final int _max_tries = handler.getMaxRetries();
        final int[] _valid_status_codes = handler.getValidRetryStatusCodes();
        final SabianOnlineHandler.Method method = handler.getMethod();
        final String url = handler.getUrl();

        SabianUtilities.WriteLog("Sabian Online Loader Using volley to send data");
        /**
         * Check to see if we have a valid listener here
         */
        final boolean has_listener = onRequestListener != null ? true : false;

        /**
         * Check if we have any listeners here
         */
        if (has_listener)
            onRequestListener.onBeforeLoad();


        // Stays null on Lollipop and newer, or when the TLS factory fails to build, so the queue
        // then gets Volley's default stack.
        HurlStack hurlStack = null;

        /**
         * Now we need to check what android version this is
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /**
             * We have a pre lollipop device , set up our own TLS version
             */
            SabianUtilities.WriteLog("Found a pre-lollipop device. Enabling custom SSL Factory");
            try {
                hurlStack = new HurlStack(null, new TLSSocketFactory());
                SabianUtilities.WriteLog("The hurl stack is using custom socket factory yo");

            } catch (Exception e) {
                SabianUtilities.WriteLog("The hurl stack could not use custom socket factory yo " + e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Instantiate the RequestQueue.
         */
        RequestQueue queue = getQueue(_context, hurlStack);

        /**
         * Create the retry limits for our application
         */
        SabianRetryPolicy retryPolicy = new SabianRetryPolicy(_timeout, _max_tries, 1f);

        /**
         * Implement valid retry status codes
         */
        retryPolicy.setValidRetryStatusCodes(_valid_status_codes);

        StringRequest stringRequest = new StringRequest(method.getMethod(), url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (has_listener)
                            onRequestListener.onSuccessLoad(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse volleyResponse = error.networkResponse;
                        // No network response means no HTTP reply arrived, such as a timeout or no
                        // connection, so the listener gets -1 as the status code.
                        if (volleyResponse == null) {
                            if (has_listener) {
                                onRequestListener.onErrorLoad("Connection Error", "Could not connect to server.", -1);
                                SabianUtilities.WriteLog("SabianOnlineHandler : " + error.getMessage());
                            }
                        } else {
                            int statusCode = volleyResponse.statusCode;
                            byte[] errorResponse = volleyResponse.data;
                            // A parsable error body is stored on the handler as an error object
                            // before the listener hears its title and message; an unparsable one
                            // gets generic text with the real status code.
                            HashMap<String, String> hResponse = SabianOnlineHandler.getApiErrorResponse(statusCode, errorResponse);
                            if (hResponse != null) {
                                handler.setErrorResponse(SabianOnlineHandler.getApiErrorResponseObject(statusCode, errorResponse));
                                if (has_listener)
                                    onRequestListener.onErrorLoad(
                                            hResponse.get("title")
                                            , hResponse.get("message")
                                            , volleyResponse.statusCode
                                    );
                            } else {
                                if (has_listener) {
                                    onRequestListener.onErrorLoad("Error", "Could not connect to server.", volleyResponse.statusCode);
                                    SabianUtilities.WriteLog("SabianOnlineHandler : " + error.getMessage());
                                }
                            }
                        }
                    }
                }
        ) {


            // Volley encodes these as form fields in the body of POST requests; for GET they are
            // added to the URL by getUrl instead.
            @Override
            protected Map<String, String> getParams() {
                return handler.getParams();
            }

            // For GET, each parameter is URL-encoded as UTF-8 and appended: the first starts with
            // ? unless the base URL already has one, the rest with &. For base /items and params
            // q=1, p=2 the result is /items?q=1&p=2; for base /items?z=0 it is /items?z=0&q=1&p=2.
            // Order follows the map's iteration order, and the URL is rebuilt on each call.
            @Override
            public String getUrl() {
                if (method.getMethod() == Request.Method.GET) {
                    getParams();
                    StringBuilder sb = new StringBuilder(url);
                    int count = 1;
                    for (Map.Entry<String, String> item : handler.getParams().entrySet()) {
                        try {
                            String key = URLEncoder.encode(item.getKey(), "UTF-8");
                            String value = URLEncoder.encode(item.getValue(), "UTF-8");
                            if (count == 1 && !url.contains("?")) {
                                sb.append("?" + key + "=" + value);
                            } else {
                                sb.append("&" + key + "=" + value);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        count++;
                    }
                    return sb.toString();
                }
                return super.getUrl();
            }

            // Headers are read from the handler each time Volley asks for them.
            @Override
            public Map<String, String> getHeaders() {
                return handler.getHeaders();
            }
        };

        // The handler's timeout, retry count and retry status codes apply to this request only.
        stringRequest.setRetryPolicy(retryPolicy);

        /**
         * Wether we should cache the response or not
         */
        stringRequest.setShouldCache(handler.isShouldCache());

        /**
         * Now add this action to the online request queue
         */
        queue.add(stringRequest);

    }

    /**
     * Keeps DefaultRetryPolicy's timeout growth and retry count but rethrows at once any error
     * carrying an HTTP status not in validRetryStatusCodes. With a null list every HTTP-status
     * error is rethrown, while errors without a response, such as timeouts, still use the normal
     * count. load builds it with backoff multiplier 1, so each retry's timeout grows by its own
     * size: 2500 ms becomes 5000, then 10000.
     */
    public static class SabianRetryPolicy extends DefaultRetryPolicy {
        private int[] validRetryStatusCodes;

        /**
         * Uses DefaultRetryPolicy's default timeout, retry count and backoff.
         */
        public SabianRetryPolicy(int[] validRetryStatusCodes) {
            super();
            this.validRetryStatusCodes = validRetryStatusCodes;
        }

        /**
         * Leaves validRetryStatusCodes null until setValidRetryStatusCodes is called, so
         * HTTP-status errors are not retried before then.
         */
        public SabianRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
            super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        }

        public SabianRetryPolicy setValidRetryStatusCodes(int[] validRetryStatusCodes) {
            this.validRetryStatusCodes = validRetryStatusCodes;
            return this;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            if (error.networkResponse != null) {
                boolean isValidCode = false;
                if (validRetryStatusCodes != null) {
                    for (int code : validRetryStatusCodes) {
                        if (code == error.networkResponse.statusCode) {
                            isValidCode = true;
                            break;
                        }
                    }
                }
                if(!isValidCode){
                    SabianUtilities.WriteLog("The status " + error.networkResponse.statusCode + " code is not worth a retry");
                    // Rethrowing ends the retries and sends the error to the request's error
                    // listener.
                    throw error;
                }
            }
            // Counts the attempt and grows the timeout; it throws the error once the retry limit
            // is passed.
            super.retry(error);
        }
    }

    /**
     * Returns the body as a String; parseNetworkResponse runs on a Volley network thread and
     * deliverResponse on the queue's delivery thread.
     */
    private class StringRequest extends Request<String> {
        private final Response.Listener<String> mListener;

        public StringRequest(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mListener = listener;
        }

        public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            this(Method.GET, url, listener, errorListener);
        }

        @Override
        protected void deliverResponse(String response) {
            // A null listener drops the body.
            if (mListener != null) {
                mListener.onResponse(response);
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // Decodes with the charset named in the Content-Type header, ISO-8859-1 when none
                // is named; an unsupported charset name falls back to the platform default.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            // Cache headers from the response feed Volley's cache, which is used only when
            // setShouldCache was true.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
