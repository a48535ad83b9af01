/*
 * Wraps a generic HTTP client as a singleton that talks to a WordPress-style JSON API, adding
 * session handling, list-loading bookkeeping and typed calls for comments, media, users and login.
 * Entity lists are loaded by building a relative path from the entity class and its parameters,
 * issuing a GET and parsing any JSON array on a cached thread pool into model objects through
 * DaoManager. Four maps keyed by entity class or request URL record remote ids, the next page
 * number, whether more results are expected and whether a request is in flight. The credentials,
 * Authorization header and current user id are kept in the default SharedPreferences, so a stored
 * header is restored when the singleton is created. Callers must create the singleton with
 * sharedClient(Context) before using the no-argument accessor.
 */
package com.melvonix.onboard.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.network.volley.APTMultipartFormRequest;
import com.melvonix.network.volley.APTVolleyHttpClient;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Comment;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.ForceUpdate;
import com.melvonix.onboard.model.OBDModelObject;
import com.melvonix.onboard.model.User;
import com.melvonix.util.mediapicker.APTMediaPicker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.atteo.evo.inflector.English;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordpressAPI extends APTVolleyHttpClient {
    private static final String TAG = WordpressAPI.class.getSimpleName();
    public static final String BaseHostName = "http://api-staging.example:8080";
    public static final String BaseURL = BaseHostName + "/wp-json";

    private static WordpressAPI sInstance;
    private ExecutorService mThreadPool;
    private Context mContext;

    /**
     * Ids of entities received from the server, one list per entity class; lists are created on
     * first access and then reused.
     */
    private final Map<Class<? extends OBDModelObject>, List<Long>> mRemoteEntityIds;
    /**
     * Keyed by the full request URL built from the caller's parameters; the value is the page
     * number the next loadNextPage call will request.
     */
    private final Map<String, Integer> mCurrentPageMap;
    /**
     * Keyed by the request URL with any "page" parameter removed, so every page of one query
     * shares a single entry.
     */
    private final Map<String, Boolean> mMoreObjectsAvailabilityMap;
    /**
     * True while a GET for the keyed URL is in flight; keyed like the availability map, without
     * the "page" parameter.
     */
    private final Map<String, Boolean> mRequestStatusMap;

    /**
     * Used both as the posts_per_page filter for paged entities and as the threshold below which a
     * response is taken to be the last page.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Keys in the default SharedPreferences; login writes all four together, and
     * refreshExpiredSession and logout remove all four together.
     */
    public static final String KEY_AUTHENTICATION_HEADER = "AUTHENTICATION_HEADER";
    public static final String KEY_CURRENT_USER_ID = "KEY_CURRENT_USER_ID";
    public static final String KEY_LOGIN_USERNAME = "KEY_LOGIN_USERNAME";
    public static final String KEY_LOGIN_PASSWORD = "KEY_LOGIN_PASSWORD";

    //#region Event Classes

    public static class DataUpdatedEvent<T extends OBDModelObject> {
        /**
         * Pairs an entity class with the list delivered for it; both references are stored as
         * passed in.
         */
        private final Class<OBDModelObject> mEntityClass;
        private final List<T> mData;

        public DataUpdatedEvent(Class<OBDModelObject> entityClass, List<T> data){
            mEntityClass = entityClass;
            mData = data;
        }

        public Class<OBDModelObject> getEntityClass(){
            return mEntityClass;
        }

        public List<T> getData(){
            return mData;
        }
    }

    public static class APIErrorEvent {
        /**
         * The only state is the exception passed to the constructor.
         */
        private final Exception mException;

        public APIErrorEvent(Exception exception){
            mException = exception;
        }

        public Exception getException() {
            return mException;
        }
    }

    //#endregion

    //#region Lifecycle
    protected WordpressAPI(Context context) {
        super(context);
        mContext = context;
        setBaseUrl(BaseURL);

        // Restoring the stored header here means every request made after a process restart
        // carries the Authorization of the last successful login without calling login again.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (sharedPreferences.contains(KEY_AUTHENTICATION_HEADER)){
            String authenticationHeader = sharedPreferences.getString(KEY_AUTHENTICATION_HEADER, null);
            if (authenticationHeader != null) {
                putHeader("Authorization", authenticationHeader);
            }
        }

        // The cached pool creates threads as needed for JSON parsing tasks; it lives as long as
        // this singleton until cleanUp shuts it down.
        mThreadPool = Executors.newCachedThreadPool();

        // Keep track of remotely obtained entity ids
        mRemoteEntityIds = new HashMap<>();

        // Current Page for the next request
        mCurrentPageMap = new HashMap<>();

        // Keep track of whether there are likely to be more objects left according to the pagination
        mMoreObjectsAvailabilityMap = new HashMap<>();

        mRequestStatusMap = new HashMap<>();
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context from the first call
     * is kept, and contexts passed to later calls are ignored.
     */
    public static synchronized WordpressAPI sharedClient(Context context) {
        if (sInstance == null) {
            sInstance = new WordpressAPI(context);
        }

        return sInstance;
    }

    public static WordpressAPI sharedClient() {
        // Depends on sharedClient(Context) having run first; otherwise the assert fails when
        // assertions are enabled, or null is returned when they are not.
        assert sInstance != null : "WordpressAPI singleton has not been instantiated for this context";
        return sInstance;
    }
    //#endregion

    public void refreshExpiredSession() {
        // Removes the stored session keys only when a header is stored, using a synchronous
        // commit; unlike logout it leaves the in-memory Authorization header in place.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        String authenticationHeader = sharedPreference.getString(KEY_AUTHENTICATION_HEADER, null);
        if (authenticationHeader != null) {
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.remove(KEY_AUTHENTICATION_HEADER);
            editor.remove(KEY_CURRENT_USER_ID);
            editor.remove(KEY_LOGIN_USERNAME);
            editor.remove(KEY_LOGIN_PASSWORD);
            editor.commit();
        }
    }


    //#region Responder

    private APTVolleyHttpClient.OnHttpResponseListener standarizeListener(final OnHttpResponseListener responseListener) {
        // Each GET, POST and DELETE overridden below passes its listener through this wrapper, so
        // one status check applies to all of them before the caller's listener runs.
        return new APTVolleyHttpClient.OnHttpResponseListener() {
            @Override
            public void onSuccess(Object responseObject) {
                responseListener.onSuccess(responseObject);
            }

            @Override
            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                // A 500 status clears the stored session before the caller sees the error, so the
                // next process start will not restore the old header.
                if (aptJsonVolleyError.getStatusCode() == 500) {
                    WordpressAPI.this.refreshExpiredSession();
                }
                responseListener.onError(aptJsonVolleyError);
            }
        };
    }

    @Override
    public void GET(String urlString, Map<String, Object> params, OnHttpResponseListener responseListener) {
        // Overridden only to insert the wrapping listener; the URL and parameters reach the
        // superclass unchanged.
        super.GET(urlString, params, standarizeListener(responseListener));
    }

    @Override
    public void POST(String urlString, Map<String, Object> params, OnHttpResponseListener responseListener) {
        super.POST(urlString, params, standarizeListener(responseListener));
    }

    @Override
    public void POST(String urlString, APTVolleyHttpClient.MultipartFormDataBuilder multipartFormDataBuilder, OnHttpResponseListener responseListener) {
        super.POST(urlString, multipartFormDataBuilder, standarizeListener(responseListener));
    }

    @Override
    public void DELETE(String urlString, Map<String, Object> params, OnHttpResponseListener responseListener) {
        super.DELETE(urlString, params, standarizeListener(responseListener));
    }

    //#endregion

    //#region JSON Processing

    private static boolean isPagedEntity(Class<? extends OBDModelObject> entityClass){
        // Returns false for every entity class, so getUrlStringForEntity adds no page-size filter,
        // the short-page check after parsing is skipped, and untracked URLs get -1 from
        // getCurrentPageForRequest and false from entityHasNextPage.
        return false;
    }

    /**
     * Builds the same page-free key that updateRequestStatus writes, so any page of a query
     * reports the same loading state.
     */
    public boolean isLoading(Class<? extends OBDModelObject> entityClass, Map<String, Object> params) {
        // Clone the parameters to avoid modifying the ones that were passed in
        HashMap<String, Object> storedParams = new HashMap<>();
        if (params != null) {
            storedParams.putAll(params);
        }

        // Strip out the page parameter for paged requests
        if (storedParams.containsKey("page")) {
            storedParams.remove("page");
        }

        // Getting the request URL for an entity without parameters will produce a URL that end with an ?
        // There's no need to worry since this will have been done when obtaining the visible data
        String requestURL = getUrlStringForEntity(entityClass, storedParams);

        // A URL never requested reads as not loading.
        return !mRequestStatusMap.containsKey(requestURL) ? false : mRequestStatusMap.get(requestURL).booleanValue();
    }

    /**
     * Every loader sets true before its GET and the GET callbacks set false on both success and
     * error, so the flag clears whatever the outcome.
     */
    private void updateRequestStatus(Class<? extends OBDModelObject> entityClass, Map<String, Object> params, boolean isLoading) {
        // Clone the parameters to avoid modifying the ones that were passed in
        HashMap<String, Object> storedParams = new HashMap<>();
        if (params != null) {
            storedParams.putAll(params);
        }

        // Strip out the page parameter for paged requests
        if (storedParams.containsKey("page")) {
            storedParams.remove("page");
        }

        // Getting the request URL for an entity without parameters will produce a URL that end with an ?
        // There's no need to worry since this will have been done when obtaining the visible data
        String requestURL = getUrlStringForEntity(entityClass, storedParams);
        mRequestStatusMap.put(requestURL, isLoading);
    }

    /**
     * Unlike the writer of this map, this lookup keeps the caller's parameters as given, so
     * callers must pass parameters without "page" for the keys to match.
     */
    public boolean entityHasNextPage(Class<? extends OBDModelObject> entityClass, Map<String, Object> params){
        boolean hasNextPage;
        String urlString = getUrlStringForEntity(entityClass, params);

        if (mMoreObjectsAvailabilityMap.containsKey(urlString)){
            hasNextPage = mMoreObjectsAvailabilityMap.get(urlString);
        }
        else {
            // Seeds the map with true for a paged query seen for the first time, so a later lookup
            // reads the stored value instead of recomputing it.
            if (isPagedEntity(entityClass)) {
                // If this is a paginated request that has not been encountered before
                // Then it should be assumed that there's likely to be another page available
                mMoreObjectsAvailabilityMap.put(urlString, true);
                hasNextPage = true;
            }
            else{
                hasNextPage = false;
            }
        }

        return hasNextPage;
    }

    /**
     * Only called with false after a short page; nothing in this class sets an entry back to true
     * except the first-time seeding in entityHasNextPage.
     */
    private void updateObjectsAvailabilityMap(Class<? extends OBDModelObject> entityClass, Map<String, Object> params, boolean hasNext){
        // Clone the parameters to avoid modifying the ones that were passed in
        HashMap<String, Object> storedParams = new HashMap<>();
        if (params != null) {
            storedParams.putAll(params);
        }

        // Strip out the page parameter for paged requests
        if (storedParams.containsKey("page")) {
            storedParams.remove("page");
        }

        // Getting the request URL for an entity without parameters will produce a URL that end with an ?
        // There's no need to worry since this will have been done when obtaining the visible data
        String requestURL = getUrlStringForEntity(entityClass, storedParams);
        mMoreObjectsAvailabilityMap.put(requestURL, hasNext);
    }

    /**
     * Returns the stored page for this URL, seeding 1 for an unseen paged entity; the caller
     * advances the stored value itself.
     */
    private int getCurrentPageForRequest(Class<? extends OBDModelObject> entityClass, Map<String, Object> params){
        int currentPage;
        String urlString = getUrlStringForEntity(entityClass, params);

        if (mCurrentPageMap.containsKey(urlString)){
            currentPage = mCurrentPageMap.get(urlString);
        }
        else {
            if (isPagedEntity(entityClass)) {
                mCurrentPageMap.put(urlString, 1);
                currentPage = 1;
            }
            else {
                // -1 marks an unpaged entity and is not written to the map.
                currentPage = -1;
            }
        }

        return currentPage;
    }

    /**
     * Returns the live list held in the map, so callers see later additions and clears; the list
     * is created empty on first access.
     */
    public List<Long> getRemoteEntityIds(Class<? extends OBDModelObject> entityClass){
        if (!mRemoteEntityIds.containsKey(entityClass)){
            mRemoteEntityIds.put(entityClass, new ArrayList<Long>());
        }

        return mRemoteEntityIds.get(entityClass);
    }

    /**
     * Appends only ids not yet present, keeping first-seen order; for example ids [3, 5] plus
     * entities with ids 5 and 7 give [3, 5, 7].
     */
    public void trackRemoteEntities(Class<? extends OBDModelObject> entityClass, List<OBDModelObject> entities){
        List<Long> ids = getRemoteEntityIds(entityClass);
        for(OBDModelObject anEntity: entities){
            if (!ids.contains(anEntity.getId())){
                ids.add(anEntity.getId());
            }
        }

        mRemoteEntityIds.put(entityClass, ids);
    }

    /**
     * Clears the existing list in place rather than replacing it, so lists returned earlier by
     * getRemoteEntityIds also become empty.
     */
    public void resetRemoteEntities(Class<? extends OBDModelObject> entityClass){
        if (mRemoteEntityIds.containsKey(entityClass)){
            mRemoteEntityIds.get(entityClass).clear();
        }
    }

    /**
     * For Comment with {author=5} this yields "comments?author=5"; with null or empty parameters
     * it yields "comments?" with nothing after the question mark.
     */
    private String getUrlStringForEntity(Class<? extends OBDModelObject> entityClass, Map<String, Object> additionalParams){
        String pluralizedEntityType = English.plural(entityClass.getSimpleName());
        // English.plural turns the simple class name into its plural, e.g. Activity becomes
        // Activities, which is then lower-cased to form the path.
        String urlString = String.format("%s?", pluralizedEntityType.toLowerCase());

        StringBuilder paramsBuilder = new StringBuilder();
        if (additionalParams != null){
            Iterator<String> paramKeys = additionalParams.keySet().iterator();

            while (paramKeys.hasNext()){
                String aParamKey = paramKeys.next();

                if (paramsBuilder.length() != 0){
                    paramsBuilder.append("&");
                }

                // Each value's toString is used, so a null value throws a NullPointerException;
                // only spaces are escaped, as %20, and no other characters are encoded.
                String param = additionalParams.get(aParamKey).toString().replace(" ", "%20");
                paramsBuilder.append(String.format("%s=%s", aParamKey, param));
            }
        }

        // Appended after the caller's parameters, with "&" only when something precedes it.
        if (isPagedEntity(entityClass)){
            if (paramsBuilder.length() > 0){
                paramsBuilder.append("&");
            }
            paramsBuilder.append(String.format("filter[posts_per_page]=%d", PAGE_SIZE));
        }

        return urlString + paramsBuilder.toString();
    }

    /**
     * The parameters are baked into the URL, including "page" when present, and the GET itself is
     * sent with null parameters.
     */
    private void GETJsonForEntity(final Class<? extends OBDModelObject> entityClass, final Map<String, Object> params){
        final String requestURL = getUrlStringForEntity(entityClass, params);
        Log.d(TAG, "Get JSON: " + requestURL);

        GET(requestURL, null, new OnHttpResponseListener() {
            @Override
            public void onSuccess(final Object responseObject) {
                Log.d(TAG, "JSON Response received: " + requestURL);

                // Update the request status
                updateRequestStatus(entityClass, params, false);

                // Send the object to a background thread for processing
                if(responseObject != null) {
                    // Only JSON arrays are parsed; any other non-null response is dropped after
                    // the loading flag has been cleared.
                    if (responseObject instanceof JSONArray) {
                        Callable<List<OBDModelObject>> task = new Callable<List<OBDModelObject>>() {
                            @Override
                            public List<OBDModelObject> call() throws Exception {
                                // Runs on the thread pool; the response is turned back into a
                                // string and reparsed by processJsonStringForEntity.
                                List<OBDModelObject> entities = processJsonStringForEntity(entityClass, responseObject.toString());
                                trackRemoteEntities(entityClass, entities);

                                // If the request for the entity is actually paged, then check to see if the number
                                // of results is less than the imposed page size. If the number of results is less then
                                // there are not likely to be any more pages.
                                if (isPagedEntity(entityClass)) {
                                    JSONArray jsonArray = (JSONArray) responseObject;
                                    // For example 7 results with PAGE_SIZE 10 marks the query as
                                    // having no further pages; exactly 10 leaves the stored value
                                    // unchanged.
                                    if (jsonArray.length() < PAGE_SIZE) {
                                        updateObjectsAvailabilityMap(entityClass, params, false);
                                    }
                                }

                                return entities;
                            }
                        };
                        // The Future from submit is not kept, so the parsed list is not returned
                        // to any caller from here.
                        mThreadPool.submit(task);
                    }
                }


            }

            @Override
            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                // Clears the loading flag on failure so isLoading does not stay true for this
                // query.
                Log.e(TAG, "Error encountered while fetching JSON: " + aptJsonVolleyError.getMessage());

                // Reset the status
                updateRequestStatus(entityClass, params, false);
            }
        });
    }

    /**
     * Returns one model object per array element, found or created by DaoManager from its JSON;
     * returns null, not an empty list, if the string is not a valid JSON array.
     */
    public List<OBDModelObject> processJsonStringForEntity(Class<? extends OBDModelObject> entityClass, String jsonArrayString){
        List<OBDModelObject> entities = null;

        try {
            JSONArray response = new JSONArray(jsonArrayString);
            entities = new ArrayList<>();

            for (int i = 0; i < response.length(); i++) {
                // An element that is not a JSON object makes this cast throw a ClassCastException,
                // which the JSONException handler below does not catch.
                JSONObject serializedObject = (JSONObject) response.get(i);
                OBDModelObject destObject = DaoManager.getInstance().findOrCreateObjectWithJson(entityClass, serializedObject);
                entities.add(destObject);
            }

            Log.d(TAG, "Processed " + entityClass.getSimpleName() + ": " + entities.size());

        } catch (JSONException e) {
            Log.e(TAG, "Error encountered while processing JSON");
            entities = null;
        }

        return entities;
    }

    //#endregion

    //#region Public Entry Points

    public void loadNextPage(Class<? extends OBDModelObject> entityClass, Map<String, Object> params){
        // Advance the currentPage number
        int currentPage = getCurrentPageForRequest(entityClass, params);
        // Uses the caller's parameters without "page" as the key, so each call reads the current
        // page and stores the next one; with 3 stored, page 3 is requested and 4 is saved.
        String urlString = getUrlStringForEntity(entityClass, params);
        mCurrentPageMap.put(urlString, currentPage + 1);

        // Update the loading status
        updateRequestStatus(entityClass, params, true);

        // Clone the parameters so as to not modify the ones that were passed in
        HashMap<String, Object> page_params = new HashMap<>();
        if (params != null) {
            page_params.putAll(params);
        }
        // The page goes only into the copy, so the caller's map is not changed and the bookkeeping
        // keys stay page-free.
        page_params.put("page", currentPage);

        // The loading flag was already set above, and the callbacks clear it using these page
        // parameters, which strip "page" and so reach the same key.
        GETJsonForEntity(entityClass, page_params);
    }

    public void refreshPagedEntity(Class<? extends OBDModelObject> entityClass, Map<String, Object> params){
        // Reset the page number
        String urlString = getUrlStringForEntity(entityClass, params);
        // Resets the stored value to 1, so after this request of page 1 the next loadNextPage also
        // reads 1 as its current page.
        mCurrentPageMap.put(urlString, 1);

        // Update the loading status
        updateRequestStatus(entityClass, params, true);

        // Clone the parameters so as to not modify the ones that were passed in
        HashMap<String, Object> page_params = new HashMap<>();
        if (params != null) {
            page_params.putAll(params);
        }
        // The first page is requested here without advancing the stored page number.
        page_params.put("page", 1);

        GETJsonForEntity(entityClass, page_params);
    }

    /**
     * Clears the remote id list first so the ids tracked after this response come only from the
     * new result.
     */
    public void refreshUnpagedEntity(Class<? extends OBDModelObject> entityClass){
        // Reset the tracked remote entity ids
        resetRemoteEntities(entityClass);

        // Get the request URL
        getUrlStringForEntity(entityClass, null);

        // Update the loading status
        updateRequestStatus(entityClass, null, true);

        // Send the request
        GETJsonForEntity(entityClass, null);
    }

    public void refreshUnpagedEntities(){
        // Only ForceUpdate is refreshed here.
        refreshUnpagedEntity(ForceUpdate.class);
    }
    //#endregion

    public void cleanUp(){
        // shutdown lets submitted parsing tasks finish but makes later submits throw
        // RejectedExecutionException, and the singleton keeps the shut pool.
        mThreadPool.shutdown();
    }


    // Comments API methods
    public interface OnGetCommentsCompleteListener {
        /**
         * Called with a list and a null error on success, or a null list and the error on failure.
         */
        void onComplete(List<Comment> comments, Exception error);
    }

    /**
     * The listener is invoked without a null check, so it must be non-null.
     */
    public void getCommentsForUser(final User user, final OnGetCommentsCompleteListener completionListener) {
        String path = "activities/comments/" + user.getId();

        GET(path, null, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object response) {
                Log.d(TAG, "API Responded: " + response);

                DaoManager daoManager = DaoManager.getInstance();
                List<Comment> comments = new ArrayList<>();

                // A response that is not an array yields an empty list with no error.
                if (response instanceof JSONArray) {
                    JSONArray respArray = (JSONArray) response;

                    for (int i = 0; i < respArray.length(); i++) {
                        // optJSONObject returns null for elements that are not objects, so those
                        // elements are skipped rather than failing the whole list.
                        JSONObject commentJSONObj = respArray.optJSONObject(i);
                        if(commentJSONObj != null) {
                            Comment c = (Comment) daoManager.findOrCreateObjectWithJson(Comment.class, commentJSONObj);
                            comments.add(c);
                        }
                    }
                }

                completionListener.onComplete(comments, null);
            }

            @Override
            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                Log.e(TAG, "API Error: " + aptJsonVolleyError.getLocalizedMessage());
                completionListener.onComplete(null, aptJsonVolleyError);
            }
        });
    }

    /**
     * Parses the response the same way as getCommentsForUser, but requests the comments of one
     * post by its id.
     */
    public void getCommentsForActivity(final Activity activity, final OnGetCommentsCompleteListener completionListener) {
        String path = "posts/" + activity.getId() + "/comments";

        GET(path, null, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object response) {
                Log.d(TAG, "API Responded: " + response);

                DaoManager daoManager = DaoManager.getInstance();
                List<Comment> comments = new ArrayList<>();

                if (response instanceof JSONArray) {
                    JSONArray respArray = (JSONArray) response;

                    for (int i = 0; i < respArray.length(); i++) {
                        JSONObject commentJSONObj = respArray.optJSONObject(i);
                        if(commentJSONObj != null) {
                            Comment c = (Comment) daoManager.findOrCreateObjectWithJson(Comment.class, commentJSONObj);
                            comments.add(c);
                        }
                    }
                }

                completionListener.onComplete(comments, null);
            }

            @Override
            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                Log.e(TAG, "API Error: " + aptJsonVolleyError.getLocalizedMessage());
                completionListener.onComplete(null, aptJsonVolleyError);
            }
        });
    }


    /**
     * Fetches comments across all activities, with the same parsing and callback rules as the
     * per-user call.
     */
    public void getCommentsForFeed(final OnGetCommentsCompleteListener completionListener) {
        String path = "activities/comments";

        GET(path, null, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object response) {
                Log.d(TAG, "API Responded: " + response);

                DaoManager daoManager = DaoManager.getInstance();
                List<Comment> comments = new ArrayList<>();

                if (response instanceof JSONArray) {
                    JSONArray respArray = (JSONArray) response;

                    for (int i = 0; i < respArray.length(); i++) {
                        JSONObject commentJSONObj = respArray.optJSONObject(i);
                        if(commentJSONObj != null) {
                            Comment c = (Comment) daoManager.findOrCreateObjectWithJson(Comment.class, commentJSONObj);
                            comments.add(c);
                        }
                    }
                }

                completionListener.onComplete(comments, null);
            }

            @Override
            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                Log.e(TAG, "API Error: " + aptJsonVolleyError.getLocalizedMessage());
                completionListener.onComplete(null, aptJsonVolleyError);
            }
        });
    }

    public interface OnPostCommentCompleteListener {
        void onComplete(boolean success, Exception error);
    }

    /**
     * Posts text only; the listener is required here, while the media overload below null-checks
     * it.
     */
    public void postCommentForActivity(final Activity activity, String comment, final OnPostCommentCompleteListener completionListener) {
        String path = "activities/" + activity.getId() + "/comments";
        Map<String, Object> params = new HashMap<>();
        params.put("content", comment);
        POST(path, params, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                completionListener.onComplete(true, null);
            }

            @Override
            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                completionListener.onComplete(false, aptJsonVolleyError);
            }
        });
    }

    /**
     * Chains two steps: the file is uploaded first, and only once a media id is returned is the
     * comment posted with that id attached.
     */
    public void postCommentForActivity(final Activity activity, final String comment, final File mediaFile, final String mimetype,
                                       final OnPostCommentCompleteListener completionListener) {
        uploadMedia(mediaFile, mimetype, new OnUploadMediaCompleteListener() {
            @Override
            public void onComplete(Integer mediaId, String mediaUrl, Exception error) {
                if (error != null) {
                    if (completionListener != null) {
                        completionListener.onComplete(false, error);
                    }
                } else {

                    // Set the Image URL on the activity
                    if (mediaUrl != null) {
                        // The uploaded media URL is stored on the activity and saved through
                        // DaoManager before the comment request is sent.
                        activity.setUserImageGuid(mediaUrl);
                        DaoManager.getInstance(mContext).update(activity);
                    }

                    // Add a new comment
                    if (mediaId != null) {
                        // The same comment path as the text-only overload, with the uploaded media
                        // id added as media_id.
                        String path = "activities/" + activity.getId() + "/comments";
                        Map<String, Object> params = new HashMap<>();
                        params.put("content", comment);
                        params.put("media_id", mediaId);
                        POST(path, params, new OnHttpResponseListener() {
                            @Override
                            public void onSuccess(Object o) {
                                if (completionListener != null) {
                                    completionListener.onComplete(true, null);
                                }
                            }

                            @Override
                            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                                if (completionListener != null) {
                                    completionListener.onComplete(false, aptJsonVolleyError);
                                }
                            }
                        });

                        // For activities marked "profilephoto", the current user's photo id is
                        // also updated and sent; this starts right after the comment POST is
                        // issued, without waiting for its result.
                        if ("profilephoto".equalsIgnoreCase(activity.getSpecialHandling())) {
                            User.getCurrentUser(mContext).setPhotoId(mediaId);

                            // Send the new photoId of the current user to the server
                            updateUser(User.getCurrentUser(mContext), null);
                        }
                    }
                }
            }
        });
    }

    public interface OnUploadMediaCompleteListener {
        void onComplete(Integer mediaId, String mediaUrl, Exception error);
    }

    /**
     * The listener is optional; it receives the media id and URL from the server response, or an
     * exception.
     */
    public void uploadMedia(final File mediaFile, final String mimetype, @Nullable final OnUploadMediaCompleteListener completionListener) {
        POST("media", new MultipartFormDataBuilder() {
            @Override
            public void fillFormData(APTMultipartFormRequest.APTMultipartFormData multipartFormData) {

                byte[] fileBytes;
                // Any mimetype containing "image" goes through the bitmap path, so the uploaded
                // bytes are JPEG even though the part keeps the given mimetype.
                if(mimetype.contains("image")) {
                    // Load the image from the filesystem
                    Bitmap mediaBitmap = APTMediaPicker.getInstance(mContext).optimizedBitmapFromFile(mediaFile);

                    // Convert the bitmap into an encoded byte stream
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG setting; the bitmap comes from
                    // APTMediaPicker's optimizedBitmapFromFile, not directly from the file's
                    // bytes.
                    mediaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    // Finally get the bytes out of the ByteArrayOutputStream
                    fileBytes = byteArrayOutputStream.toByteArray();
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {}
                }else{
                    try {
                        DataInputStream fileIn = new DataInputStream(new BufferedInputStream(new FileInputStream(mediaFile)));
                        // The file length is cast to int, so the whole file is read into memory at
                        // once.
                        fileBytes = new byte[(int) mediaFile.length()];
                        fileIn.readFully(fileBytes);
                        fileIn.close();
                    } catch (IOException e) {
                        if (completionListener != null){
                            completionListener.onComplete(null, null, e);
                        }
                        // On a read failure the listener gets the exception and the method returns
                        // without appending a file part.
                        return;
                    }
                }
                // Finally add the data to the form
                multipartFormData.appendPartWithData(fileBytes, "file", mediaFile.getName(), mimetype);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject responseObject = (JSONObject) o;
                // optInt returns 0 when "ID" is missing or not numeric, which the check below
                // treats as a failure.
                Integer mediaId = responseObject.optInt("ID");
                String mediaUrl = responseObject.optString("guid");

                Exception exception = null;
                // Even when the id is 0, the id and URL are still passed to the listener along
                // with the error.
                if (mediaId == 0){
                    exception = new APTJsonVolleyError("MediaID not found.");
                }

                if (completionListener != null){
                    completionListener.onComplete(mediaId, mediaUrl, exception);
                }
            }

            @Override
            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                if (completionListener != null){
                    completionListener.onComplete(null, null, aptJsonVolleyError);
                }

            }
        });
    }

    // Users API methods
    public interface OnGetUsersCompleteListener {
        void onComplete(List<User> users, Exception error);
    }


    public void getAllUsers(final OnGetUsersCompleteListener completionListener) {
        // The result count filter is written into the path, so this call sends no separate
        // parameters.
        String path = "users?filter[number]=100";

        GET(path, null, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object response) {
                Log.d(TAG, "API Responded: " + response);

                DaoManager daoManager = DaoManager.getInstance();
                List<User> users = new ArrayList<>();

                if (response instanceof JSONArray) {
                    JSONArray respArray = (JSONArray) response;

                    for (int i = 0; i < respArray.length(); i++) {
                        JSONObject userJSONObj = respArray.optJSONObject(i);
                        if(userJSONObj != null) {
                            User u = (User) daoManager.findOrCreateObjectWithJson(User.class, userJSONObj);
                            users.add(u);
                        }
                    }
                }

                // The listener is invoked without a null check, so it must be non-null.
                completionListener.onComplete(users, null);
            }

            @Override
            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                Log.e(TAG, "API Error: " + aptJsonVolleyError.getLocalizedMessage());
                completionListener.onComplete(null, aptJsonVolleyError);
            }
        });
    }

    public interface OnUpdateUserCompleteListener {
        void onComplete(User user, boolean success, APTJsonVolleyError error);
    }

    /**
     * Sends only fields that are non-null on the user, so an update with nothing set produces an
     * empty parameter map.
     */
    public void updateUser(final User user, final OnUpdateUserCompleteListener listener) {
        Map<String, Object> params = new HashMap<>();

        if (user.getPhotoId() != null) {
            params.put("photo_id", user.getPhotoId());
        }

        if (user.getNewPassword() != null) {
            params.put("password", user.getNewPassword());
        }

        if(user.getStage() != null){
            params.put("stage", user.getStage());
        }

        PUT("users/me", params, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (listener != null) {
                    // The listener receives the current user loaded from storage, which may be a
                    // different object from the one passed in.
                    listener.onComplete(User.getCurrentUser(mContext), true, null);
                }
            }

            @Override
            public void onError(APTJsonVolleyError aptJsonVolleyError) {
                if (listener != null) {
                    listener.onComplete(User.getCurrentUser(mContext), false, aptJsonVolleyError);
                }
            }
        });
    }

    // Session
    public void logout() {
        // Clears the same four preference keys as refreshExpiredSession, and then also drops the
        // in-memory header and all local data.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        String authenticationHeader = sharedPreference.getString(KEY_AUTHENTICATION_HEADER, null);
        if (authenticationHeader != null) {
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.remove(KEY_AUTHENTICATION_HEADER);
            editor.remove(KEY_CURRENT_USER_ID);
            editor.remove(KEY_LOGIN_USERNAME);
            editor.remove(KEY_LOGIN_PASSWORD);
            editor.commit();
        }
        // Must come before the refresh below, so the Activity request is sent without credentials.
        removeHeader("Authorization");
        DaoManager.getInstance(mContext).clearAllData();
        User.resetCurrentUser(mContext);

        // Reloads the activity list after local data has been cleared.
        refreshUnpagedEntity(Activity.class);
    }

    public interface OnLoginCompleteListener {
        void onComplete(OBDModelObject object, boolean success, APTJsonVolleyError error);
    }

    public void login(final String username, final String password, final OnLoginCompleteListener completionListener) {
        // The username and password are joined with a colon to form the HTTP Basic credential.
        String authValue = String.format("%s:%s", username, password);
        try {
            // NO_WRAP keeps the base64 text on one line, which an HTTP header value needs.
            String basicAuth = Base64.encodeToString(authValue.getBytes("UTF-8"), Base64.NO_WRAP);
            final String authenticationHeader = "Basic " + basicAuth;

            // The header is set before the request so this GET is authenticated with the new
            // credentials; it stays set in memory even if the login fails.
            putHeader("Authorization", authenticationHeader);

            GET("users/me", null, new OnHttpResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    JSONObject responseObject = (JSONObject) o;
                    User responseUser = (User) DaoManager.getInstance(mContext).findOrCreateObjectWithJson(User.class, responseObject);

                    boolean success = true;
                    APTJsonVolleyError error = null;

                    SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = sharedPreference.edit();
                    // A response that DaoManager cannot turn into a user is treated as a failed
                    // login, and any stored session is removed.
                    if (responseUser == null) {
                        success = false;
                        error = new APTJsonVolleyError("UserId not found.");

                        editor.remove(KEY_AUTHENTICATION_HEADER);
                        editor.remove(KEY_CURRENT_USER_ID);
                        editor.remove(KEY_LOGIN_USERNAME);
                        editor.remove(KEY_LOGIN_PASSWORD);
                    } else {
                        editor.putString(KEY_LOGIN_USERNAME, username);
                        editor.putString(KEY_LOGIN_PASSWORD, password);
                        editor.putString(KEY_AUTHENTICATION_HEADER, authenticationHeader);
                        editor.putLong(KEY_CURRENT_USER_ID, responseUser.getId());
                    }
                    // apply writes asynchronously, unlike the commit used by logout and
                    // refreshExpiredSession.
                    editor.apply();

                    if (completionListener != null) {
                        // The first argument is always null; success and error carry the result.
                        completionListener.onComplete(null, success, error);
                    }
                }

                @Override
                public void onError(APTJsonVolleyError aptJsonVolleyError) {
                    if (completionListener != null) {
                        completionListener.onComplete(null, false, aptJsonVolleyError);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            if (completionListener != null) {
                completionListener.onComplete(null, false, new APTJsonVolleyError(e.getMessage()));
            }
        }
    }
}
