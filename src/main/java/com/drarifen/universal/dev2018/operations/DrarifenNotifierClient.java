/*
 * Builds a SOAP 1.1 envelope from a method name and ordered parameters, posts it with
 * HttpURLConnection on a new thread, and relays the outcome to a listener on the main thread.
 * Callers chain addParam and setNotifierClientListener, then call sendRequest. The worker thread
 * reads params and the listener while it runs, so both should be set before sendRequest.
 */
package com.drarifen.universal.dev2018.operations;

import android.os.Handler;
import android.os.Looper;

import com.drarifen.universal.dev2018.DrarifenConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls one method of the backend's notification web service (SOAP 1.1), so that the server tells
 * others about a message or an attendance. The request runs on its own thread; the listener hears
 * back on the main thread. The host comes from the setting that DrarifenConfig.onServer reads.
 */
public class DrarifenNotifierClient {

    /**
     * Callbacks arrive in the order onStart, onProgress(100), then onSuccess or onError. When an
     * exception is thrown, onProgress is skipped and onError follows onStart.
     */
    public interface NotifierClientListener {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String response);

        void onError(String error);
    }

    /**
     * Used both as the xmlns of the method element and as the prefix of the SOAPAction header, so
     * the two always agree.
     */
    private static final String NAMESPACE = "http://tempuri.org/";

    private final String wsdlUrl;
    private final String method;
    /**
     * Insertion order is kept, so elements appear in the envelope in addParam order. Adding a key
     * again replaces its value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private NotifierClientListener listener;
    /**
     * Bound to the main looper, so callbacks reach the UI thread whichever thread calls
     * sendRequest.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DrarifenNotifierClient(String wsdlUrl, String method) {
        this.wsdlUrl = wsdlUrl;
        this.method = method;
    }

    public DrarifenNotifierClient addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public DrarifenNotifierClient setNotifierClientListener(NotifierClientListener listener) {
        this.listener = listener;
        return this;
    }

    public void sendRequest() {
        // Posted rather than called directly, so even on the main thread onStart runs after the
        // current task returns.
        post(() -> listener.onStart());
        new Thread(() -> {
            try {
                // The ?wsdl suffix is removed case-insensitively, because the request goes to the
                // service URL itself. For example, a resolved "Notifier.asmx?WSDL" becomes
                // "Notifier.asmx".
                String endpoint = DrarifenConfig.onServer(wsdlUrl).replaceFirst("(?i)\\?wsdl$", "");
                HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // SOAP 1.1 expects the action as a quoted string: the namespace followed by the
                // method name.
                connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(buildEnvelope().getBytes(StandardCharsets.UTF_8));
                }
                // Blocks until the response headers arrive. For status 400 and above,
                // getInputStream would throw, so the body is read from the error stream instead.
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = read(in);
                connection.disconnect();
                // This is the only progress report, sent once the whole body has been read.
                post(() -> listener.onProgress(100));
                if (status < 400) {
                    post(() -> listener.onSuccess(body));
                } else {
                    // Example: a fault with status 500 reaches onError as "500 " followed by the
                    // fault envelope.
                    post(() -> listener.onError(status + " " + body));
                }
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null".
                post(() -> listener.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /**
     * Example: method Notify with param a=1 gives <Notify xmlns=NAMESPACE><a>1</a></Notify> inside
     * soap:Body. A null value becomes an empty element. Keys are written unescaped, so each key
     * must be a valid XML element name.
     */
    private String buildEnvelope() {
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                .append("<soap:Body><").append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
        for (Map.Entry<String, Object> param : params.entrySet()) {
            body.append('<').append(param.getKey()).append('>')
                    .append(escape(param.getValue() == null ? "" : String.valueOf(param.getValue())))
                    .append("</").append(param.getKey()).append('>');
        }
        return body.append("</").append(method).append("></soap:Body></soap:Envelope>").toString();
    }

    private static String escape(String value) {
        // The ampersand is replaced first, so the entities produced by the later replacements are
        // not escaped twice.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String read(InputStream in) throws java.io.IOException {
        // The error stream can be null when the server sends no body, and this yields an empty
        // string.
        if (in == null) return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return bytes.toString("UTF-8");
    }

    /**
     * With no listener set, every callback is dropped. Each lambda reads the listener field when
     * it runs on the main thread, not when it is posted.
     */
    private void post(Runnable call) {
        if (listener != null) {
            mainHandler.post(call);
        }
    }
}
