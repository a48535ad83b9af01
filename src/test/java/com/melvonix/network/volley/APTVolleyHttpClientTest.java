/*
 * Calls the app's shared WordPress client against the stub server that AppTestCase runs, and
 * checks two paths: an HTTP error status must reach onError with its status code and parsed JSON
 * body, and a multipart POST must fill its form on a thread other than the caller's.
 */
package com.melvonix.network.volley;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.api.WordpressAPI;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class APTVolleyHttpClientTest extends AppTestCase {

    @Test
    public void errorStatusReachesOnErrorWithStatusAndJsonBody() throws Exception {
        // A one-element array lets the anonymous listener store the error, since it can capture
        // only effectively final locals.
        APTJsonVolleyError[] error = new APTJsonVolleyError[1];
        WordpressAPI.sharedClient(app()).GET("no/such/route", null, new APTVolleyHttpClient.OnHttpResponseListener() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                error[0] = e;
            }
        });
        // waitFor runs the main looper until the listener has stored an error.
        waitFor(() -> error[0] != null);
        assertEquals(404, error[0].getStatusCode());
        // The body must arrive parsed as a JSON array whose first object has the code
        // "json_no_route".
        assertEquals("json_no_route", ((JSONArray) error[0].getResponseObject()).getJSONObject(0).getString("code"));
    }

    @Test
    public void multipartFormIsFilledOffTheCallersThread() {
        // Slot 0 holds the thread that ran the form filler; slot 1 holds the response or the
        // error, so either outcome ends the wait.
        Object[] filler = new Object[2];
        WordpressAPI.sharedClient(app()).POST("media", formData -> filler[0] = Thread.currentThread(), new APTVolleyHttpClient.OnHttpResponseListener() {
            @Override
            public void onSuccess(Object response) {
                filler[1] = response;
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                filler[1] = e;
            }
        });
        waitFor(() -> filler[1] != null);
        // assertNotSame compares identity, so this passes only when the filler ran on some other
        // thread.
        assertNotSame(Thread.currentThread(), filler[0]);
    }
}
