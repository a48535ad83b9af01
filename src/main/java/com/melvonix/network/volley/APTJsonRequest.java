/*
 * Sends a Volley JSON request with the caller's headers and turns the response body into a
 * JSONArray or a JSONObject, chosen by the body's first character. A failure to decode or parse
 * the body reaches the error listener as a ParseError.
 */
package com.melvonix.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link JsonRequest} carrying the given headers whose response reaches the listener as
 * {@link JSONArray} or {@link JSONObject}, whichever the body holds.
 */
public class APTJsonRequest extends JsonRequest<Object> {
    private final Map<String, String> mHeaders;

    /**
     * The body string, which may be null, goes to JsonRequest unchanged. The headers map is kept
     * by reference and is what getHeaders returns.
     */
    public APTJsonRequest(int method, String url, Map<String, String> headers, String jsonBody,
                          Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonBody, listener, errorListener);
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, falling back to
            // PROTOCOL_CHARSET when the header names none.
            String responseString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            // Same rule as APTJsonVolleyError: an array when the body starts with '['
            Object responseObject;
            // Only the very first character is checked, so a body of " [1]" with a leading space
            // goes to JSONObject and fails. An empty body also takes the JSONObject path and ends
            // as a ParseError.
            if (responseString.length() > 0 && responseString.charAt(0) == '[') {
                responseObject = new JSONArray(responseString);
            } else {
                responseObject = new JSONObject(responseString);
            }
            return Response.success(responseObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
