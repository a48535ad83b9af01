/*
 * Launches camera, video-capture and content-picker activities and turns their results into a
 * local File for a listener, and can decode a picked image into a rotated, downscaled Bitmap. One
 * process-wide instance holds the listener and the path of the file created for a pending capture.
 * Each start method sets the listener, builds its intent (capture intents also create that file)
 * and starts it under one of three request codes. The caller forwards results to
 * finishMediaPickerActivity, which resolves the returned URI or falls back to the pending path.
 * The save and restore methods carry that path and a new listener across activity recreation.
 */
package com.melvonix.util.mediapicker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class APTMediaPicker {

	/**
	 * Message of the exception given to onError when a successful result has neither intent data
	 * nor a pending capture path.
	 */
	public static String EXCEPTION_OUT_OF_MEMORY = "com.melvonix.util.mediapicker.error.OutOfMemoryException";
	/**
	 * The three codes are distinct so that isMediaPickerRequest and finishMediaPickerActivity can
	 * tell picker results apart from the caller's own request codes.
	 */
	public static final int SAVED_MEDIA_REQUEST_CODE = 3310;
	public static final int CAPTURE_PHOTO_REQUEST_CODE = 3311;
	public static final int CAPTURE_VIDEO_REQUEST_CODE = 3312;
	
	private static final String BUNDLE_CURRENT_MEDIA_FILE_PATH = "APTMediaPicker.mCurrentMediaFilePath";
	/**
	 * Limit on the shorter side of a decoded bitmap: an image of 3000x2000 becomes 1500x1000,
	 * while one of 800x600 is not scaled.
	 */
	private static final int MAX_IMAGE_DIMENSION = 1000;
	
	/**
	 * The ordinal is sent as EXTRA_VIDEO_QUALITY, so LOW sends 0 and HIGH sends 1; reordering the
	 * constants changes the requested quality.
	 */
	public enum MediaQuality {
		LOW,
		HIGH
	}
	
	public interface OnMediaSelectListener {
		
		/**
		 * isCanceled is true only for RESULT_CANCELED; exception is null except in the no-data
		 * case and when decoding runs out of memory. These calls run on the thread that called the
		 * picker method.
		 */
		public void onError(boolean isCanceled, Exception exception);
		
		/**
		 * Posted to the main thread; mimeType comes from the file extension and is null when the
		 * extension is unknown.
		 */
		public void onMediaSelect(File savedFile, String mimeType);
	}
	
	/**
	 * Application context.
	 */
	private Context mContext;
	
	/**
	 * Shared by every caller of the single instance; each start method and onRestoreInstanceState
	 * replaces it, so only the latest listener gets results.
	 */
	private OnMediaSelectListener mMediaSelectListener;
	
	/**
	 * Used to post media select results in UI thread.
	 */
	private Handler mHandler;
	
	/**
	 * Set when a capture file is created and read by finishMediaPickerActivity; it is cleared only
	 * when it is used as the result file.
	 */
	private String mCurrentMediaFilePath;
	
	private static APTMediaPicker sInstance = null;
	
	private APTMediaPicker(Context context) {
		// Keeping the application context rather than the given one lets the long-lived singleton
		// outlive any activity passed in.
		mContext = context.getApplicationContext();
		// The Handler binds to the UI thread's looper, so onMediaSelect is delivered there even
		// when the first getInstance call comes from the upload's background thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Only the context from the first call is used; later calls return the same instance whatever
	 * context they pass.
	 */
	public static synchronized APTMediaPicker getInstance(@NonNull Context context) {
		if (sInstance == null) {
			sInstance = new APTMediaPicker(context);
		}
		return sInstance;
	}
	
	public void setOnMediaSelectListener(OnMediaSelectListener listener) {
		mMediaSelectListener = listener;
	}
	
	/**
	 * Returns null only when the output file cannot be created. If no camera activity resolves,
	 * the bare intent is returned without output or size extras.
	 */
	public Intent getCameraIntent(long maxFileSizeLimit) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // Also records the new file's path in mCurrentMediaFilePath, which
                // finishMediaPickerActivity uses when the camera returns no data.
                photoFile = createImageFile();
            } catch (IOException e) {
                return null;
            }
            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxFileSizeLimit);
        }
        return intent;
	}
	
	public Intent getCaptureVideoIntent(long maxFileSizeLimit, long maxDurationMillis, MediaQuality videoQuality) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		
		if (intent.resolveActivity(mContext.getPackageManager()) != null) {
			File videoFile;
			try {
				videoFile = createVideoFile();
			} catch (IOException ex) {
				return null;
			}
			
			if (videoFile != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
			}
			// The extra is in seconds, so for example 30000 ms is sent as 30; durations under 1000
			// ms become 0.
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDurationMillis / 1000);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality.ordinal());
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxFileSizeLimit);
		}
		return intent;
	}
	
	public Intent getSavedMediaIntent(long maxFileSizeLimit) {
		Intent intent;
        
        // Any type may be picked here; finishMediaPickerActivity later accepts only results whose
        // type or path contains "image" or "video".
        final String type = "*/*";
        intent = new Intent();
        intent.setType(type);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxFileSizeLimit);
        
        return intent;
	}
	
	/**
	 * Lets an onActivityResult handler decide whether to forward the result to
	 * finishMediaPickerActivity.
	 */
	public boolean isMediaPickerRequest(int requestCode) {
		return requestCode == SAVED_MEDIA_REQUEST_CODE || requestCode == CAPTURE_PHOTO_REQUEST_CODE ||
				requestCode == CAPTURE_VIDEO_REQUEST_CODE;
	}
	
	/**
	 * Saves the current state.
	 * @param outBundle
	 */
	public void onSaveInstanceState(Bundle outBundle) {
		// Save media path (when captured image)
		if (mCurrentMediaFilePath != null) {
			// The capture activity can run while this process or activity is torn down, so the
			// pending path must survive in the saved state to be found when the result arrives.
			outBundle.putString(BUNDLE_CURRENT_MEDIA_FILE_PATH, mCurrentMediaFilePath);
		} else {
			outBundle.remove(BUNDLE_CURRENT_MEDIA_FILE_PATH);
		}
	}
	
	/**
	 * Restores the previous state.
	 * @param bundle
	 * @param newMediaSelectListener needs to be set since these activity/fragment objects are recreated.
	 */
	public void onRestoreInstanceState(Bundle bundle, OnMediaSelectListener newMediaSelectListener) {
		// The path is overwritten only when the bundle holds one, but the listener is always
		// replaced, even with null.
		if (bundle != null && bundle.getString(BUNDLE_CURRENT_MEDIA_FILE_PATH) != null) { 
			mCurrentMediaFilePath = bundle.getString(BUNDLE_CURRENT_MEDIA_FILE_PATH);
		}
		mMediaSelectListener = newMediaSelectListener;
	}
	
	@SuppressLint("ParserError")
	public boolean startCameraIntentFromActivity(Activity activity, long maxFileSizeLimit, OnMediaSelectListener listener) {
		mMediaSelectListener = listener;
		
		Intent intent = getCameraIntent(maxFileSizeLimit);
		if (intent == null) {
			return false;
		}
		
		// The chooser has no title; the capture file and listener were already set by
		// getCameraIntent and the line above.
		activity.startActivityForResult(Intent.createChooser(intent, null), CAPTURE_PHOTO_REQUEST_CODE);
		return true;
	}
	
	@SuppressLint("ParserError")
	public boolean startVideoCaptureIntentFromActivity(Activity activity, long maxFileSizeLimit, long maxDurationMillis, MediaQuality videoQuality, OnMediaSelectListener listener) {
		mMediaSelectListener = listener;
		
		Intent intent = getCaptureVideoIntent(maxFileSizeLimit, maxDurationMillis, videoQuality);
		if (intent == null) {
			return false;
		}
		
		activity.startActivityForResult(Intent.createChooser(intent, null), CAPTURE_VIDEO_REQUEST_CODE);
		return true;
	}
	
	@SuppressLint("ParserError")
	public boolean startSavedMediaIntentFromActivity(Activity activity, long maxFileSizeLimit, OnMediaSelectListener listener) {
		mMediaSelectListener = listener;
		
		Intent intent = getSavedMediaIntent(maxFileSizeLimit); 
		if (intent == null) {
			return false;
		}
		
		activity.startActivityForResult(Intent.createChooser(intent, null), SAVED_MEDIA_REQUEST_CODE);
		return true;
	}
	
	@SuppressLint("ParserError")
	public boolean startCameraIntentFromFragment(android.support.v4.app.Fragment fragment, long maxFileSizeLimit, OnMediaSelectListener listener) {
		mMediaSelectListener = listener;
		
		Intent intent = getCameraIntent(maxFileSizeLimit);
		if (intent == null) {
			return false;
		}
		
		fragment.startActivityForResult(Intent.createChooser(intent, null), CAPTURE_PHOTO_REQUEST_CODE);
		return true;
	}
	
	@SuppressLint("ParserError")
	public boolean startVideoCaptureIntentFromFragment(android.support.v4.app.Fragment fragment, long maxFileSizeLimit, long maxDurationMillis, MediaQuality videoQuality, OnMediaSelectListener listener) {
		mMediaSelectListener = listener;
		
		Intent intent = getCaptureVideoIntent(maxFileSizeLimit, maxDurationMillis, videoQuality);
		if (intent == null) {
			return false;
		}
		
		fragment.startActivityForResult(Intent.createChooser(intent, null), CAPTURE_VIDEO_REQUEST_CODE);
		return true;
	}
	
	@SuppressLint("ParserError")
	public boolean startSavedMediaIntentFromFragment(android.support.v4.app.Fragment fragment, long maxFileSizeLimit, OnMediaSelectListener listener) {
		mMediaSelectListener = listener;
		
		Intent intent = getSavedMediaIntent(maxFileSizeLimit);
		if (intent == null) {
			return false;
		}
		
		fragment.startActivityForResult(Intent.createChooser(getSavedMediaIntent(maxFileSizeLimit), null), SAVED_MEDIA_REQUEST_CODE);
		return true;
	}
	
	@SuppressLint("InlinedApi")
	public void finishMediaPickerActivity(int requestCode, int resultCode, Intent data) {
		// Check the result code
		if (resultCode == Activity.RESULT_CANCELED) {
			if (mMediaSelectListener != null) {
				mMediaSelectListener.onError(true, null /*No exception*/);
			}
			return;
		} else if (resultCode != Activity.RESULT_OK) {
			if (mMediaSelectListener != null) {
				mMediaSelectListener.onError(false, null /*No exception*/);
			}
			return;
		}
		
		// Results with any other request code are ignored without calling the listener.
		if (requestCode == CAPTURE_PHOTO_REQUEST_CODE || requestCode == CAPTURE_VIDEO_REQUEST_CODE || requestCode == SAVED_MEDIA_REQUEST_CODE) {

			File mediaFile = null;
			
			// try to use data uri
			if (data != null && data.getData() != null) {
				
				Uri selectedImageUri = data.getData();

				// Check by variable captured image URI
				if (mCurrentMediaFilePath != null && selectedImageUri.getPath().equalsIgnoreCase(mCurrentMediaFilePath)) {
					android.util.Log.e("***", "Captured image or video");
				} else {
					// By type
					// APTMediaPicker is not meant to handle other values besides photo and video types
					String mediaType;
					if (data.getType() != null) {
						mediaType = data.getType();
					} else {
						// With no intent type the URI path itself is tested, so "/x/clip.video"
						// passes while "/x/doc.pdf" does not.
						mediaType = selectedImageUri.getPath();
					}
					
					if (!mediaType.contains("image") && !mediaType.contains("video")) {
						android.util.Log.e("***", "Not video or image");
						// A result that is neither image nor video ends here without any listener
						// callback.
						return;
					}
				}

				// Resolve the media file from the URI scheme
				if (selectedImageUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
					mediaFile = new File(selectedImageUri.getPath());
				} else if (selectedImageUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
					// for our friendly neighborhood (gallery app)
					String selectedMediaPath = sInstance.getPath(selectedImageUri);
					mediaFile = selectedMediaPath == null ? null : new File(selectedMediaPath);
				} else {
					// URI scheme not recognized; reported as an error below
					Log.e(APTMediaPicker.class.getSimpleName(), "Unknown URI scheme: " + selectedImageUri.getScheme());
				}

				// Unresolved files and files in the application's private data directory are not
				// selectable media
				if (mediaFile == null || isInsideAppDataDir(mediaFile)) {
					Log.e(APTMediaPicker.class.getSimpleName(), "Media file not accessible: " + selectedImageUri);
					if (mMediaSelectListener != null) {
						mMediaSelectListener.onError(false, null /*No exception*/);
					}
					return;
				}
			} else if (mCurrentMediaFilePath != null) {
				// Assigned to captured image or video
				mediaFile = new File(mCurrentMediaFilePath);
				// Clearing the path means a later result without data and without a new capture
				// falls through to the no-data error.
				mCurrentMediaFilePath = null;
			} else { // No result data and no captured file path
				if (mMediaSelectListener != null) {
					mMediaSelectListener.onError(false, new Exception(EXCEPTION_OUT_OF_MEMORY));
				}
				return;
			}

			final File finalMediaFile = mediaFile;
			// The extension is taken from the lowercased absolute path, so "/a/IMG.JPG" yields
			// "jpg" and the type "image/jpeg".
			final String possibleMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(finalMediaFile.getAbsolutePath().toLowerCase()));
			
			// Errors above reach the listener on the calling thread, but success is always
			// delivered through the main-thread handler.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mMediaSelectListener != null) {
						mMediaSelectListener.onMediaSelect(finalMediaFile, possibleMimeType);
					}
				}
			});
		}
	}
	
	/**
	 * Optimized image based on a max size and maintaining the aspect ratio of the original image.
	 */
	public Bitmap optimizedBitmapFromFile(File savedImageFile) {
		Bitmap imageBitmap = null;
		
        if (savedImageFile != null) {
            try {
                ExifInterface exif = new ExifInterface(savedImageFile.getAbsolutePath());
                // Orientations other than the three rotations, such as flips or undefined, leave
                // the angle at 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotationAngle = 0;
                try {
                	Matrix matrix;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotationAngle = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotationAngle = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotationAngle = 270;
                    }

                    // Optimizes all images to have fewer pixel data
                    imageBitmap = BitmapFactory.decodeFile(savedImageFile.getAbsolutePath());
                    // A file that does not decode as an image gives null
                    if (imageBitmap != null) {
                        // resize and rotate
                        matrix = new Matrix();
                        // Rotation is applied before scaling; a 3000x2000 photo tagged 90 degrees
                        // comes out as 1000x1500.
                        matrix.preRotate(rotationAngle);

                        boolean isScale = Math.min(imageBitmap.getWidth(), imageBitmap.getHeight()) > MAX_IMAGE_DIMENSION;
                        // A new bitmap is made only when scaling or rotating is needed; otherwise
                        // the decoded bitmap is returned as is.
                        if (isScale || rotationAngle != 0) {
                            if (isScale) {
                                // The ratio shrinks the shorter side to exactly
                                // MAX_IMAGE_DIMENSION; for a 4000x3000 image it is 1000/3000,
                                // giving about 1333x1000.
                                double scaleRatio = MAX_IMAGE_DIMENSION / (double)Math.min(imageBitmap.getWidth(), imageBitmap.getHeight());
                                matrix.postScale((float) scaleRatio, (float) scaleRatio);
                            }
                            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
                        }
                    }
                } catch (OutOfMemoryError ex) {
                	imageBitmap = null;
                	if (mMediaSelectListener != null) {
                		// Unlike a failed EXIF read, running out of memory is reported to the
                		// listener, and the method still returns null.
                		mMediaSelectListener.onError(false, new Exception(ex));
                	}
                }
            } catch (IOException e) {
                // An unreadable EXIF header leaves imageBitmap null, so the method returns null
                // with no listener call.
                e.printStackTrace();
            }
        }
        return imageBitmap;
	}

	private boolean isInsideAppDataDir(File file) {
		try {
			// Canonical paths resolve symbolic links and ".." parts before comparing, so a link
			// into the data directory is still detected.
			String dataDir = new File(mContext.getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			// Appending the separator stops sibling names matching: with data dir "/d/app",
			// "/d/app/x" matches but "/d/app2/x" does not.
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// When a path cannot be resolved the file counts as inside, so the result is rejected.
			return true;
		}
	}

	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp;
	    File storageDir = mContext.getExternalCacheDir();
	    // createTempFile adds a unique suffix, so two captures in the same second still get
	    // separate files.
	    File image = File.createTempFile(imageFileName, ".jpg", storageDir);

	    // Recording the path here is what lets a capture result with no intent data be matched to
	    // this file.
	    mCurrentMediaFilePath = image.getAbsolutePath();
	    return image;
	}
	
	private File createVideoFile() throws IOException {
		// Create a video file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String videoFileName = "MP4_" + timeStamp;
	    File storageDir = mContext.getExternalCacheDir();
	    File video = File.createTempFile(videoFileName, ".mp4", storageDir);

	    mCurrentMediaFilePath = video.getAbsolutePath();
	    return video;
	}

	/**
	 * Get a file path from a Uri. This will get the the path for Storage Access Framework Documents, 
	 * as well as the _data field for the MediaStore and other file-based ContentProviders.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public String getPath(Uri uri) {
		String selectedImagePath = null;
		// DocumentProvider
		final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if (isKitKat && DocumentsContract.isDocumentUri(mContext, uri)) {
			if (isExternalStorageDocument(uri)) {
				// ExternalStorageProvider
				String docId = DocumentsContract.getDocumentId(uri);
				// A document id such as "primary:DCIM/a.jpg" splits into the volume "primary" and
				// the relative path "DCIM/a.jpg"; other volumes leave the path null.
				String[] split = docId.split(":");
				String type = split[0];
				if ("primary".equalsIgnoreCase(type)) {
					selectedImagePath = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if (isDownloadsDocument(uri) && TextUtils.isDigitsOnly(DocumentsContract.getDocumentId(uri))) {
				// DownloadsProvider
				String id = DocumentsContract.getDocumentId(uri);
				// Downloads document ids are parsed as numbers; a non-numeric id leaves the path
				// null.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				selectedImagePath = getDataColumn(contentUri, null, null);
			} else if (isMediaDocument(uri)) {
				// MediaProvider
				String docId = DocumentsContract.getDocumentId(uri);
				// An id such as "image:42" picks the image table and queries the row with _id 42;
				// a type other than the three listed leaves the URI null.
				String[] split = docId.split(":");
				String type = split[0];
				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				String[] selectionArgs = new String[] { split[1] };
				selectedImagePath = getDataColumn(contentUri, "_id=?", selectionArgs);
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// MediaStore (and general)
			if (isGooglePhotosUri(uri)) {
				// For this authority the last path segment of the URI is returned as the path,
				// without a query.
				selectedImagePath = uri.getLastPathSegment();
			} else {
				selectedImagePath = getDataColumn(uri, null, null);
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// File
			selectedImagePath = uri.getPath();
		}
		
		return selectedImagePath;
	}
	
	/**
	 * Get the value of the data column for this Uri. This is useful for
	 * MediaStore Uris, and other file-based ContentProviders.
	 */
	private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		try {
			cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			// Only the first row's _data value is used; no rows or a null cursor give null.
			if (cursor != null && cursor.moveToFirst()) {
				// Throws IllegalArgumentException if the provider has no _data column; the cursor
				// is still closed by the finally block.
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return null;
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	private static boolean isExternalStorageDocument(Uri uri) {
		// Authority checks use equals on a constant, so a URI with a null authority simply gives
		// false.
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	private static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	private static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is Google Photos.
	 */
	private static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}
}
