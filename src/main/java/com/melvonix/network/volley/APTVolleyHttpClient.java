package com.melvonix.network.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper class on top of {@link RequestQueue} for handling different types of JSON request
 * conveniently.
 */
public class APTVolleyHttpClient {

    /**
     * Customized callback interface for calling class that also encompasses {@link VolleyError}.
     */
    public interface OnHttpResponseListener {
        void onSuccess(Object response);
        void onError(APTJsonVolleyError error);
    }

    public interface MultipartFormDataBuilder {
        void fillFormData(APTMultipartFormRequest.APTMultipartFormData formData);
    }

    // Base URL for all future requests
    private String mBaseUrl;

    // A common header that will be shared among different request
    private final Map<String, String> mRequestHeaders = new HashMap<>();

    private Context mContext;

    private Handler mHandler;

    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    /**
     * Protected constructor.
     *
     * @param context   Context used for creating request queue.
     */
    protected APTVolleyHttpClient(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());

        // Create request queue here in order to avoid NullPointerException on mImageLoader.
        mRequestQueue = getRequestQueue();

        // In-memory bitmap cache holding up to 20 entries
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    protected void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Policy to configure timeout and attempt retry value.
     *
     * @return DefaultRetryPolicy
     */
    public RetryPolicy getRetryPolicy() {
        // 15 minute timeout, no retries
        return new DefaultRetryPolicy(
                900000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    protected void putHeader(String key, String value) {
        mRequestHeaders.put(key, value);
    }

    protected void removeHeader(String key) {
        mRequestHeaders.remove(key);
    }

    protected void clearHeaders() {
        mRequestHeaders.clear();
    }

    /**
     * Generate a new {@link APTJsonRequest} given the http method and relative url and other parameters.
     *
     * @param   method      Available http method. See {@link Request.Method}
     * @param   path        Relative url to the base url.
     * @param   parameters
     * @param   responseListener
     *
     * @return  APTJsonRequest
     */
    private APTJsonRequest newJsonRequest(
            int method,
            String path,
            final Map<String, Object> parameters,
            final OnHttpResponseListener responseListener) {
        String url = String.format("%s/%s", getBaseUrl(), path);

        String data = null;
        if (parameters != null && parameters.size() > 0) {
            JSONObject parametersObject = new JSONObject();
            try {
                for (String aKey : parameters.keySet()) {
                    parametersObject.put(aKey, parameters.get(aKey));
                }

                data = parametersObject.toString();
            } catch (JSONException ignored) {
            }
        }

        APTJsonRequest request = new APTJsonRequest(method, url, mRequestHeaders, data,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (responseListener != null) {
                            responseListener.onSuccess(response);
                        }
                    }
                },

                // Link error listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        APTJsonVolleyError jsonError = new APTJsonVolleyError(error);

                        if (responseListener != null) {
                            responseListener.onError(jsonError);
                        }
                    }
                });
        request.setRetryPolicy(getRetryPolicy());

        return request;
    }

    private APTMultipartFormRequest newMultipartFormRequest(
            int method,
            String path,
            APTMultipartFormRequest.APTMultipartFormData formData,
            final OnHttpResponseListener responseListener) {
        String url = String.format("%s/%s", getBaseUrl(), path);

        APTMultipartFormRequest request = new APTMultipartFormRequest(method, url, mRequestHeaders,
                formData,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (responseListener != null) {
                            responseListener.onSuccess(response);
                        }
                    }
                },

                // Link error listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        APTJsonVolleyError jsonError = new APTJsonVolleyError(error);

                        if (responseListener != null) {
                            responseListener.onError(jsonError);
                        }
                    }
                });
        request.setRetryPolicy(getRetryPolicy());

        return request;
    }

    public void GET(
            @NonNull String path,
            @Nullable Map<String, Object> parameters,
            @Nullable OnHttpResponseListener responseListener) {
        mRequestQueue.add(newJsonRequest(Request.Method.GET, path, parameters, responseListener));
    }

    public void POST(
            @NonNull String path,
            @Nullable Map<String, Object> parameters,
            @Nullable OnHttpResponseListener responseListener) {
        mRequestQueue.add(newJsonRequest(Request.Method.POST, path, parameters, responseListener));
    }

    public void PUT(
            @NonNull String path,
            @Nullable Map<String, Object> parameters,
            @Nullable OnHttpResponseListener responseListener) {
        mRequestQueue.add(newJsonRequest(Request.Method.PUT, path, parameters, responseListener));
    }

    public void DELETE(
            @NonNull String path,
            @Nullable Map<String, Object> parameters,
            @Nullable OnHttpResponseListener responseListener) {
        mRequestQueue.add(newJsonRequest(Request.Method.DELETE, path, parameters, responseListener));
    }

    /**
     * Sends a multi-part form POST request whose parts are filled in by the given builder.
     *
     * @param   path        Relative url to the base url.
     * @param   multipartFormDataBuilder
     * @param   responseListener
     */
    public void POST(
            @NonNull final String path,
            @Nullable final MultipartFormDataBuilder multipartFormDataBuilder,
            @Nullable final OnHttpResponseListener responseListener) {
        if (multipartFormDataBuilder != null) {
            // The parts are filled in on a background thread, as the builder may read files.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final APTMultipartFormRequest.APTMultipartFormData formDataParts =
                            new APTMultipartFormRequest.APTMultipartFormData();
                    multipartFormDataBuilder.fillFormData(formDataParts);

                    // Add request can only be done in main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRequestQueue.add(newMultipartFormRequest(Request.Method.POST,
                                    path,
                                    formDataParts,
                                    responseListener));
                        }
                    });
                }
            }).start();
        } else {
            mRequestQueue.add(newMultipartFormRequest(Request.Method.POST, path,
                    null,
                    responseListener));
        }

    }

}
