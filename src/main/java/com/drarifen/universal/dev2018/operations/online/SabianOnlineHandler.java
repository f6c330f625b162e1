/*
 * Collects everything one HTTP request needs (URL, method, params, headers, timeout, retry and
 * cache settings, listener), then hands the whole handler to a pluggable IOnlineClient, which
 * reads those settings back through the getters. Setters return this, so a request is built by
 * chaining and finished with load(), post() or get(). Each load first merges device, app-version,
 * user, credential, location and time fields into the params and an Accept header into the
 * headers. Static helpers turn an HTTP status code and raw body into a title/message map or an
 * ErrorResponse. An ErrorResponse stored through setErrorResponse can then be matched against
 * handlers registered by action name.
 */
package com.drarifen.universal.dev2018.operations.online;

import com.drarifen.universal.dev2018.DrarifenConfig;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.operations.NortatraSystem;
import com.drarifen.universal.dev2018.operations.online.clients.IOnlineClient;
import com.drarifen.universal.dev2018.operations.online.clients.LoopJOnlineClient;
import com.drarifen.universal.dev2018.operations.online.clients.VolleyOnlineClient;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.base.Joiner;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SabianOnlineHandler {

    /**
     * Not used here; clients read it through isShouldCache.
     */
    private boolean shouldCache = false;
    private OnRequestListener onRequestListener;
    /**
     * Maps a client key to its implementation. It is filled by registerClients from the
     * constructor, and load looks up the client field in it.
     */
    private HashMap<String, IOnlineClient> clients;
    private Method method;
    private Context context;
    private String url;
    private HashMap<String, String> params;

    /**
     * Starts non-null, but setHeaders may replace it with null; addHeader and initGlobalParams
     * recreate it in that case.
     */
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * Handlers keyed by the action string that the server sends in ErrorResponse.actions.
     */
    private HashMap<String, IResponseAction> onlineActions;

    private ErrorResponse errorResponse;

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public SabianOnlineHandler setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
        return this;
    }

    /**
     * These three values are only exposed through getters for the client to use; nothing in this
     * class applies them.
     */
    private int timeout = 150000;
    private int maxRetries = 5;
    private int[] validRetryStatusCodes = {500, 404};

    /**
     * Must equal a key put in registerClients, or load finds no client; with "volley" the
     * VolleyOnlineClient is used.
     */
    private String client = "volley";

    /**
     * The stored url is passed through DrarifenConfig.onServer on every read, so this may differ
     * from what setUrl received.
     */
    public String getUrl() {
        return DrarifenConfig.onServer(url);
    }

    public SabianOnlineHandler setUrl(String url) {
        this.url = url;
        return this;
    }

    public Method getMethod() {
        return method;
    }

    public SabianOnlineHandler setMethod(Method method) {
        this.method = method;
        return this;
    }

    public OnRequestListener getOnRequestListener() {
        return onRequestListener;
    }

    public Context getContext() {
        return context;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public int[] getValidRetryStatusCodes() {
        return validRetryStatusCodes;
    }


    /**
     * Every other constructor chains into this one, so the client map is always built before any
     * load.
     */
    public SabianOnlineHandler(Context context, String url, Method method) {
        this.context = context;
        this.url = url;
        this.method = method;

        registerClients();
    }

    public SabianOnlineHandler(Context ctx, String url, Method method, OnRequestListener onRequestListener)
    {
        this(ctx, url, method);
        this.onRequestListener = onRequestListener;

    }

    /**
     * Requests built this way start as GET.
     */
    public SabianOnlineHandler(Context context, String url, OnRequestListener onRequestListener) {
        this(context, url, Method.GET, onRequestListener);
    }

    /**
     * Each constant carries a fixed int code exposed by getMethod, for clients that need numeric
     * request types.
     */
    public enum Method {
        POST(1), GET(0), PUT(2);

        private int method;

        Method(int i) {
            this.method = i;
        }

        public int getMethod() {
            return method;
        }
    }


    public interface OnRequestListener {
        void onBeforeLoad();
        void onSuccessLoad(String response);
        void onErrorLoad(String title, String message, int code);
    }

    /**
     * The same map object is kept, so load later writes the global params into the caller's map.
     */
    public SabianOnlineHandler setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public SabianOnlineHandler setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public SabianOnlineHandler setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public SabianOnlineHandler addParam(String key, String value) {
        if (params == null) params = new HashMap<>();
        params.put(key, value);
        return this;
    }

    public SabianOnlineHandler addHeader(String key, String value) {
        if (headers == null) headers = new HashMap<>();
        headers.put(key, value);
        return this;
    }

    public SabianOnlineHandler setOnRequestListener(OnRequestListener onRequestListener) {
        this.onRequestListener = onRequestListener;
        return this;
    }

    public SabianOnlineHandler setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public SabianOnlineHandler setOnlineActions(HashMap<String, IResponseAction> onlineActions) {
        this.onlineActions = onlineActions;
        return this;
    }

    /**
     * Registering the same action name again replaces the earlier handler.
     */
    public SabianOnlineHandler registerOnlineAction(String action, IResponseAction responseAction) {
        if (this.onlineActions == null) this.onlineActions = new HashMap<>();

        this.onlineActions.put(action, responseAction);

        return this;
    }

    /**
     * Returns null when there is no error response, no registered handlers, or no server actions.
     * Otherwise it keeps, in server order, only the actions whose name has a handler, and writes
     * that handler into each kept entry. For example, if the server sends "retry" and "logout" but
     * only "retry" is registered, the result is a one-element list.
     */
    public ArrayList<ResponseAction> getLoadedActions() {
        if (errorResponse == null) return null;
        if (onlineActions == null) return null;
        if (errorResponse.actions == null) return null;

        ArrayList<ResponseAction> loadedActions = new ArrayList<>();

        for (ResponseAction action : errorResponse.actions) {
            IResponseAction responseAction = onlineActions.get(action.action);

            if (responseAction == null) continue;

            action.responseAction = responseAction;

            loadedActions.add(action);
        }

        return loadedActions;
    }

    /**
     * Overrides whatever method the constructor or setMethod set; get() below does the same with
     * GET.
     */
    public void post() {
        this.method = Method.POST;
        load();
    }

    public void get() {
        this.method = Method.GET;
        load();
    }

    private void registerClients() {
        clients = new HashMap<>();

        clients.put("volley", new VolleyOnlineClient());
        clients.put("loopj", new LoopJOnlineClient());
    }

    /**
     * Writes into the given map, so any caller keys with the same names are overwritten. The
     * Device value joins its parts with underscores, like
     * "Device:a_Model:b_Product:c_SDK:n_PhoneOS:r", before noWhiteSpace is applied.
     */
    public static void registerGlobalParams(Context context, Map<String, String> params) {
        DrarifenHelper.initPreferences(context.getApplicationContext());
        SabianUser currentUser = DrarifenHelper.getCurrentUser();

        List<String> deviceDetails = new ArrayList<>();
        deviceDetails.add("Device:" + Build.DEVICE);
        deviceDetails.add("Model:" + Build.MODEL);
        deviceDetails.add("Product:" + Build.PRODUCT);
        deviceDetails.add("SDK:" + android.os.Build.VERSION.SDK_INT);
        deviceDetails.add("PhoneOS:" + android.os.Build.VERSION.RELEASE);

        params.put("Device", SabianUtilities.noWhiteSpace(Joiner.on("_").join(deviceDetails)));

        // Any exception while reading the device ID is swallowed, so the DeviceID key is simply
        // absent.
        try {
            NortatraSystem.init(context.getApplicationContext());
            params.put("DeviceID", NortatraSystem.getDeviceImei());
        }
        catch (Exception ex){
            // The device ID is optional; continue without it
        }

        params.put("VersionActiveStatus", Boolean.valueOf(true).toString());
        params.put("DevicePhoneOS", "Android " + Build.VERSION.RELEASE + " ("+ Build.VERSION.SDK_INT +")");
        params.put("DevicePhoneSDK", "" + Build.VERSION.SDK_INT);

        // These defaults are sent when the package lookup below fails.
        String versionName = "Unknown";
        int versionCode = -1;

        // The user's IDs go out twice: here as DeviceUserID/DeviceCompanyID, and later as
        // UserID/CompanyID.
        if (currentUser != null) {
            params.put("DeviceUserID", "" + currentUser.userID);
            params.put("DeviceCompanyID", "" + currentUser.companyID);
        }


        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            SabianUtilities.WriteLog("Package manager has crashed bro " + e.getMessage());
            e.printStackTrace();
        }

        params.put("VersionInt", "" + versionCode);
        params.put("VersionName", versionName);

        if (currentUser != null) {
            params.put("UserID", currentUser.userID);
            params.put("CompanyID", currentUser.companyID);

            // A stored token is sent as apiToken. Without one, the global key is sent with
            // generateNewToken=true. With no user at all, only the global key is sent.
            if (!SabianUtilities.IsStringEmpty(currentUser.Token)) {
                params.put("apiToken", currentUser.Token);
            } else {
                params.put("globalApiKey", "YOUR_GLOBAL_API_KEY");
                params.put("generateNewToken", new Boolean(true).toString());

            }

        } else {
            params.put("globalApiKey", "YOUR_GLOBAL_API_KEY");

        }

        Map<String, Double> coordinates = DrarifenHelper.getCurrentCoordinates();

        // Both the "longitude" and "latitude" entries are read from the map.
        if (coordinates != null) {
            params.put("Longitude", coordinates.get("longitude").toString());
            params.put("Latitude", coordinates.get("latitude").toString());

        }

        params.put("DeviceTime", SabianUtilities.getCurrentDateString());
        TimeZone currentTimeZone = SabianUtilities.getCurrentTimeZone();

        // The Timezone key is only added when a time zone is available.
        if (currentTimeZone != null) {
            params.put("Timezone", currentTimeZone.getID());
        }

        params.put("lockedSessionEnabled", Boolean.valueOf(true).toString());

    }

    /**
     * The context is not used; the only header added is Accept: application/json.
     */
    public static void registerGlobalHeaders(Context context, Map<String, String> headers) {
        headers.put("Accept", "application/json");
    }

    /**
     * This runs on every load. Global keys therefore replace caller values of the same name, and
     * calling load again re-adds them.
     */
    private void initGlobalParams() {
        if (params == null) params = new HashMap<>();
        if (headers == null) headers = new HashMap<>();

        registerGlobalParams(context, params);
        registerGlobalHeaders(context, headers);
    }

    /**
     * Replaces the params instead of merging them; the global params are then added on top.
     */
    public void load(HashMap<String, String> params) {
        this.params = params;

        load();
    }

    /**
     * Masking is done on a copy, so the request still carries the real apiToken and globalApiKey.
     */
    public void load() {
        initGlobalParams();

        // Mask credentials before logging the request parameters
        HashMap<String, String> loggedParams = new HashMap<>(params);
        if (loggedParams.containsKey("apiToken")) loggedParams.put("apiToken", "***");
        if (loggedParams.containsKey("globalApiKey")) loggedParams.put("globalApiKey", "***");

        SabianUtilities.WriteLog("Load params " + SabianUtilities.GetStandardGson().toJson(loggedParams));

        IOnlineClient onlineClient = clients.get(this.client);

        onlineClient.load(this);
    }

    /**
     * Returns a map with title, message, stack_trace and inner_message; the last two may be null.
     * For 404, 301, 405 and 500 the text is fixed, and for 500 the body is appended when present.
     * For other codes, a missing body gives "No response". A body that fails to parse keeps its
     * raw text under the "Server Error" title. Bytes are decoded with the platform default
     * charset.
     */
    public static HashMap<String, String> getApiErrorResponse(int errorCode, byte[] errorResponse) {
        HashMap<String, String> response = new HashMap<>();

        SabianUtilities.WriteLog("API Error Code " + errorCode);

        String title = "Server Error";
        String message = null;
        String ipReportMessage = null;
        String stackTrace = null;

        if (errorCode == 404) {
            message = "Error sending your request. URL could not be found";
            title = "Not found";

        } else if (errorCode == 301) {
            message = "Error sending request. Server might be temporarily down. Please try again later";
            title = "No response";

        } else if (errorCode == 405) {
            message = "Invalid access to a method";
            title = "Invalid request method";
        } else if (errorCode == 500) {
            message = "There seems to be a problem in the server";

            if (errorResponse != null) {
                message = "There seems to be a problem in the server " + new String(errorResponse);
                SabianUtilities.WriteLog("Api Code 500 with message " + message);
            }
        } else {
            if (errorResponse != null) {

                String errorString = new String(errorResponse).trim();

                // Falls back to the raw body if it cannot be parsed
                message = errorString;

                Gson gson = SabianUtilities.GetStandardGson();
                SabianUtilities.WriteLog(errorString);
                try {
                    ErrorResponse errObj = gson.fromJson(errorString, ErrorResponse.class);

                    String errorMessage = errObj.message;

                    if (errObj.inner_message != null) {
                        ipReportMessage = errObj.inner_message;

                        SabianUtilities.WriteLog("API Error " + errObj.message + " " + errObj.inner_message);
                    }

                    if (errObj.stack_trace != null) {
                        stackTrace = errObj.stack_trace;
                        SabianUtilities.WriteLog("API Stack Trace " + errObj.stack_trace);
                    }

                    // If the JSON parses but has no message field, message becomes null here. That
                    // is the only path that makes this method return null.
                    message = errorMessage;
                    title = "Error";

                } catch (Exception e) {
                    stackTrace = null;
                    SabianUtilities.WriteLog("Could not retrieve error message from the request " + e.getMessage());
                    e.printStackTrace();
                }
            }
            else {
                message = "Could not connect to the server";
                title = "No response";
            }
        }

        if (message != null) {
            response.put("title", title);
            response.put("message", message);
            response.put("stack_trace", stackTrace);
            response.put("inner_message", ipReportMessage);

            return response;
        }

        return null;
    }

    /**
     * The status code is ignored. The result is the parsed body, or null when the body is null or
     * Gson throws, since the exception is swallowed.
     */
    public static ErrorResponse getApiErrorResponseObject(int errorCode, byte[] errorResponse) {
        ErrorResponse errObj = null;

        if (errorResponse != null) {

            String errorString = new String(errorResponse).trim();

            Gson gson = SabianUtilities.GetStandardGson();
            SabianUtilities.WriteLog(errorString);
            try {
                errObj = gson.fromJson(errorString, ErrorResponse.class);

            } catch (Exception e) {

            }
        }

        if (errObj != null) {
            return errObj;
        }

        return null;
    }

}
