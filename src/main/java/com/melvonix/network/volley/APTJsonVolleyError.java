package com.melvonix.network.volley;

import com.android.volley.VolleyError;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A derivative class of {@link VolleyError} which contains the received http status code and response
 * object in JSON format (can be {@link org.json.JSONArray} or {@link org.json.JSONObject})
 *
 * Beware, not all {@link VolleyError} will carry information about http status code and/or response
 * object. Therefore, always check for null before using
 */
public class APTJsonVolleyError extends VolleyError {
    private int mStatusCode;
    private Object mResponseObject;

    public APTJsonVolleyError(String message) {
        super(message);
    }

    public APTJsonVolleyError(VolleyError error) {
        super(error.getLocalizedMessage());

        // Transfer http status
        if (error.networkResponse != null) {
            mStatusCode = error.networkResponse.statusCode;
            byte[] responseData = error.networkResponse.data;

            // Transfer JSON response body string into JSONOBject/JSONArray
            String responseString = new String(responseData, Charset.forName("UTF-8"));

            try {
                // Received response might be JSONArray, in that case, make sure a JSONArray is created;
                // otherwise - JSONOBject
                if (responseString.length() > 0 && responseString.charAt(0) == '[') {
                    mResponseObject = new JSONArray(responseString);
                } else {
                    mResponseObject = new JSONObject(responseString);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Object getResponseObject() {
        return mResponseObject;
    }
}
