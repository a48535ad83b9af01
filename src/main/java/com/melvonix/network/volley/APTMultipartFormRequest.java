/*
 * Builds a multipart/form-data request body. APTMultipartFormData writes each appended part into a
 * byte stream, in append order. Each call to getBody copies those bytes and adds the closing
 * boundary line, and getBodyContentType announces the same boundary.
 */
package com.melvonix.network.volley;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

/**
 * An {@link APTJsonRequest} whose body is the multipart/form-data of the parts appended to its
 * {@link APTMultipartFormData}.
 */
public class APTMultipartFormRequest extends APTJsonRequest {
    /**
     * Computed once when the class loads, so every request and form in the process shares this
     * boundary.
     */
    private static final String BOUNDARY = "APTMultipartFormBoundary" + System.currentTimeMillis();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final APTMultipartFormData mFormData;

    public APTMultipartFormRequest(int method, String url, Map<String, String> headers,
                                   APTMultipartFormData formData,
                                   Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, headers, null, listener, errorListener);
        // A null form is replaced by an empty one, whose body is then only the closing
        // "--boundary--" line.
        mFormData = formData != null ? formData : new APTMultipartFormData();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        byte[] parts = mFormData.mParts.toByteArray();
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes(UTF8);
        byte[] body = Arrays.copyOf(parts, parts.length + end.length);
        System.arraycopy(end, 0, body, parts.length, end.length);
        return body;
    }

    public static class APTMultipartFormData {
        private final ByteArrayOutputStream mParts = new ByteArrayOutputStream();

        /**
         * Each part is the boundary line, Content-Disposition and Content-Type headers, a blank
         * line, the raw data and a CRLF. For example, name "f", file "a.txt", type "text/plain"
         * and data "abc" give "--B", the disposition line, "Content-Type: text/plain", an empty
         * line and "abc", each ended by CRLF, where B is the boundary.
         */
        public void appendPartWithData(byte[] data, String name, String fileName, String mimeType) {
            byte[] head = String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n"
                    + "Content-Type: %s\r\n\r\n", BOUNDARY, name, fileName, mimeType).getBytes(UTF8);
            mParts.write(head, 0, head.length);
            mParts.write(data, 0, data.length);
            mParts.write('\r');
            mParts.write('\n');
        }
    }
}
