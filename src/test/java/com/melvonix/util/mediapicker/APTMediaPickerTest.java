/*
 * Tests photo handling. A camera photo taken through the profile-photo activity ends up as a JPEG
 * comment photo and as the user's photo. A picture comment posts for an activity with no special
 * handling. APTMediaPicker sorts gallery results into one delivered file, a cancel and errors. The
 * camera flow needs two fakes registered before launch: a ResolveInfo so ACTION_IMAGE_CAPTURE
 * resolves, and MediaStoreProvider at the media store's authority to hand out the URI the camera
 * writes to. The camera is then played by copying PICTURE to the scanned path and sending
 * RESULT_OK.
 */
package com.melvonix.util.mediapicker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Activity.STAGE;
import com.melvonix.onboard.model.DaoManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.openStage;
import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.progress;
import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w411dp-h891dp")
public class APTMediaPickerTest extends AppTestCase {
    /**
     * Resolved against the working directory, so these tests must run from the folder that holds
     * stubs/server.
     */
    private static final File PICTURE = new File("stubs/server/pictures/red.png").getAbsoluteFile();

    /** The device's media store: a camera's output file is scanned to a content URI for the camera to write to. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The path from the last call(); it stays null until the app has asked for a URI, and the
         * test writes the camera's output there.
         */
        private File mScanned;

        /**
         * Every method name is handled alike: arg is taken as a file path, and the same content
         * URI, item 1, comes back under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            mScanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Apart from call, the provider answers nothing: queries give null, and writes change no
         * rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void cameraPhotoIsUploadedCommentedAndBecomesProfilePhoto() throws Exception {
        // the device's camera app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registered before launch, so the app's media-store calls reach call() above.
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        logIn("erin", "erin123");
        MainActivity main = launch();
        openStage(main, STAGE.INTRODUCTION);
        tap(main, "Your profile photo");
        tap(main, "Your profile photo");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // the camera app writes its photo where it was asked to, then returns
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Must follow the app's request for a URI, since mScanned is set then; REPLACE_EXISTING
        // allows for a file the app created first.
        Files.copy(PICTURE.toPath(), mediaStore.mScanned.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // No data intent is returned, so the photo can only be found through the file written
        // above.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);

        // Waits for the upload as well as for progress: the user at index 3 of the server's list,
        // read again below, must gain photo_id.
        waitFor(() -> progress(112) == 1.0 && new JSONArray(server.list("users")).getJSONObject(3).has("photo_id"));
        JSONArray comments = new JSONArray(server.list("comments"));
        JSONObject comment = comments.getJSONObject(comments.length() - 1);
        JSONObject erin = new JSONArray(server.list("users")).getJSONObject(3);
        // Activity 112 is the one whose progress was awaited; both values are joined so a failure
        // shows them together.
        assertEquals("112 14", comment.get("activity") + " " + comment.get("user"));
        // Only the start of the uploaded name is fixed. The extension must be .jpg even though the
        // source picture is a PNG.
        assertTrue(comment.getString("photo"), comment.getString("photo").matches("http://api-staging.example:8080/wp-content/uploads/1000-Erin_Wong_.*\\.jpg"));
        assertEquals(comment.getString("photo"), erin.getString("photo"));
        try (InputStream uploaded = new URL(erin.getString("photo")).openStream()) {
            // A JPEG starts with the bytes FF D8; each read() gives one byte as 0 to 255, so any
            // other format prints different hex.
            assertEquals("ffd8", String.format("%02x%02x", uploaded.read(), uploaded.read()));  // a JPEG
        }
    }

    @Test
    public void photoOfAnActivityWithoutSpecialHandlingIsCommented() {
        logIn("bob", "bob123");
        com.melvonix.onboard.model.Activity team = DaoManager.getInstance().getDaoSession().getActivityDao().load(133L);
        // The change is not written back through the DAO here; postCommentForActivity gets this
        // changed object itself.
        team.setSpecialHandling(null);
        // Stays null until the callback runs, so waitFor can tell "not yet" from "failed".
        Boolean[] posted = new Boolean[1];
        WordpressAPI.sharedClient(app()).postCommentForActivity(team, "Team", PICTURE, "image/png", (success, error) -> posted[0] = success);
        waitFor(() -> posted[0] != null);
        assertTrue(posted[0]);
    }

    @Test
    public void galleryPickIsDeliveredWhileCancelAndOwnFilesAreReported() throws Exception {
        APTMediaPicker picker = APTMediaPicker.getInstance(app());
        List<String> results = new ArrayList<>();
        picker.setOnMediaSelectListener(new APTMediaPicker.OnMediaSelectListener() {
            @Override
            public void onError(boolean isCanceled, Exception exception) {
                results.add(isCanceled ? "cancelled" : "error");
            }

            @Override
            public void onMediaSelect(File savedFile, String mimeType) {
                results.add(savedFile + " " + mimeType);
            }
        });
        // Lies inside the app's own data directory, which the picker reports as an error instead
        // of delivering the file.
        File own = new File(app().getApplicationInfo().dataDir, "own.png");
        Files.copy(PICTURE.toPath(), own.toPath(), StandardCopyOption.REPLACE_EXISTING);

        picker.finishMediaPickerActivity(APTMediaPicker.SAVED_MEDIA_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setDataAndType(Uri.fromFile(PICTURE), "image/png"));
        picker.finishMediaPickerActivity(APTMediaPicker.SAVED_MEDIA_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        picker.finishMediaPickerActivity(APTMediaPicker.SAVED_MEDIA_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setDataAndType(Uri.fromFile(own), "image/png"));
        // a provider that gives no file path, and a download whose document id is not a number
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // The platform's DocumentsContract.isDocumentUri accepts a URI only when a provider with
        // that authority answers PROVIDER_INTERFACE, so this makes the downloads URI a document
        // URI.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        for (Uri uri : new Uri[] {Uri.parse("content://com.example.files/red.png"), DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:12")}) {
            picker.finishMediaPickerActivity(APTMediaPicker.SAVED_MEDIA_REQUEST_CODE, Activity.RESULT_OK, new Intent().setDataAndType(uri, "image/png"));
        }
        waitFor(() -> results.size() == 5);
        // The good pick, sent first, arrives last, after all four failures, so its delivery comes
        // later than theirs; waiting for five results allows for that.
        assertEquals(Arrays.asList("cancelled", "error", "error", "error", PICTURE + " image/png"), results);
        ShadowBitmapFactory.setAllowInvalidImageData(false);  // as on a device: a file that is no image decodes to null
        // seed.json is not an image, so decoding fails and the method returns null rather than
        // throwing.
        assertNull(picker.optimizedBitmapFromFile(new File("stubs/server/seed.json")));
    }
}
