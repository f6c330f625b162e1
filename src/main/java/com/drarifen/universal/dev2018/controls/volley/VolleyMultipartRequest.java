/*
 * Builds a multipart/form-data body in memory and hands Volley's raw NetworkResponse to the
 * listener. getBody writes one text part per getParams entry, then one octet-stream part per
 * getByteData entry, each opened by a boundary line, and ends with the closing boundary.
 * getBodyContentType announces that same boundary field, so the header and the body always agree.
 * Subclasses supply the data by overriding getParams and getByteData.
 */
package com.drarifen.universal.dev2018.controls.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: the text fields of getParams and the files
 * of getByteData (field name to file). The raw network response goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Made once per request from the clock in milliseconds. Multipart parsing splits at any
     * occurrence of it, so no part's content may contain it.
     */
    private final String boundary = "drarifen-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by field name.
     */
    protected Map<String, VolleyMultiDataPart> getByteData() {
        // Null means no file parts, and getBody then writes only the text fields and the closing
        // boundary.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    // Example: field "name" with value Ann gives the boundary line, a
                    // Content-Disposition line, a Content-Type line, a blank line, then Ann and
                    // CRLF. A null value becomes an empty part rather than being skipped.
                    write(out, TWO_HYPHENS + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                            + (field.getValue() == null ? "" : field.getValue()) + LINE_END);
                }
            }
            Map<String, VolleyMultiDataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, VolleyMultiDataPart> file : data.entrySet()) {
                    write(out, TWO_HYPHENS + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                            + file.getValue().getFileName() + "\"" + LINE_END
                            + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                    // File bytes go in unchanged, and the CRLF after them ends the part before the
                    // next boundary.
                    out.write(file.getValue().getContent());
                    write(out, LINE_END);
                }
            }
            write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // Turns the checked IOException of OutputStream.write into the AuthFailureError that
            // getBody is allowed to throw.
            throw new AuthFailureError("Could not build the multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Every response that reaches here counts as success, with a cache entry built from its
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
