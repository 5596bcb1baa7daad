/*
 * Builds a multipart/form-data body for a Volley request and hands the server's raw reply to a
 * listener. getBody writes each getParams() entry as a text part, then each getByteData() entry as
 * a file part, and ends with the closing boundary. getBodyContentType announces the same boundary
 * field that getBody writes, so the two must keep reading that one field. Subclasses supply the
 * parts by overriding getParams and getByteData. The URL is passed through
 * AppSingleton.rewriteUrl, and the reply goes to the listener unchanged.
 */
package com.rennezo.util;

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
 * A multipart/form-data request: getParams() go as text parts and getByteData() as file parts.
 * The listener gets the raw NetworkResponse.
 */
public class VolleyMultiPartRequestNew extends Request<NetworkResponse> {

    /**
     * Fixed once per request from the clock at construction, so the header and every separator in
     * the body agree; a request made at 12345 ms since the epoch uses "boundary-12345".
     */
    private final String boundary = "boundary-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultiPartRequestNew(int method, String url, Response.Listener<NetworkResponse> listener,
                                     Response.ErrorListener errorListener) {
        // Volley's Request constructor takes only the error listener, so the success listener is
        // kept in this class and called from deliverResponse.
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** Sent to the server that AppSingleton points at, like the queued requests. */
    @Override
    public String getUrl() {
        // The rewrite runs each time Volley asks for the URL, not once when the request is made.
        return AppSingleton.rewriteUrl(super.getUrl());
    }

    /** File parts by part name. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null result means no file parts: getBody skips that loop, so a subclass that uploads
        // files must override this.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // The boundary here must match the one getBody writes between parts, or the server cannot
        // split the body.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Text parts come first, in the map's iteration order; Volley's default getParams
            // returns null, which writes no text parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // For key "name" and value "x" this writes the boundary line, then
                    // Content-Disposition: form-data; name="name", a blank line, then x and CRLF.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // Every file part is labelled application/octet-stream, whatever its file
                    // name.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // The bytes go in unchanged, and the CRLF after them ends the part before the
                    // next boundary line.
                    body.write(part.content);
                    write(body, "\r\n");
                }
            }
            // The closing delimiter is written even when there are no parts, so an empty request
            // is this one line.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // On an IOException the message is logged, and whatever was written up to that point
            // is returned as the body.
            AppConstants.printLog("VolleyMultiPartRequestNew", e.getMessage());
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Every header and text value is encoded as UTF-8.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The reply passes through unparsed; only a cache entry is built from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part, holding a file name and its bytes; getBody reads both fields directly, and
     * the array is kept as given.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
