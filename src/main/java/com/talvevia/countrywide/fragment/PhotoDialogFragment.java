/*
 * Shows a yes/no dialog that offers to take a photo of a property and then saves it. "Yes" starts
 * the camera with a file URI kept in a static field. A successful result sets a flag that onResume
 * turns into a saving spinner, and starts a background task with that URI, any thumbnail and the
 * screen height. The task scales the photo, writes a JPEG, and records it against the property in
 * the database. It then reaches the dialog and its activity only through static fields set in
 * onCreate, so it can notify the activity and close the dialog.
 */
package com.talvevia.countrywide.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvevia.countrywide.activity.PhotoActivity;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.database.FileCacheStorage;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoDialogFragment extends DialogFragment {

	private final static String TAG = PhotoDialogFragment.class.getSimpleName();
	private static final String KEY_PROPERTY_ID = "pid";
	private static final String STATE_TASK_COMPLETED = "STATE_TASK_COMPLETED";
	/**
	 * Request code that onActivityResult compares against, so results for other requests are not
	 * taken as photos.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	/**
	 * Set once the camera returns RESULT_OK and saved across recreation; onResume uses it to show
	 * the saving state instead of the buttons.
	 */
	boolean taskCompleted = false;
	/**
	 * Set for a cancelled or unrelated result. It is not saved, and onResume uses it to dismiss
	 * the dialog.
	 */
	boolean noResultReturned = false;
	private Context appContext;
	private int propertyId;
	/**
	 * Static, so the URI chosen before the camera starts can still be read in onActivityResult by
	 * a new instance in the same process.
	 */
	private static Uri imageOutput;
	/**
	 * Latest created dialog and its activity; the static task reads these in onPostExecute because
	 * it holds no reference to the fragment.
	 */
	private static PhotoDialogFragment current;
	private static Activity currentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// Arguments must come from newInstance; without them getArguments() is null and this line
		// throws.
		propertyId = getArguments().getInt(KEY_PROPERTY_ID);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		appContext = getActivity().getApplicationContext();

		if (savedInstanceState != null) {
			// Only a saved true is restored; a fresh dialog starts with false.
			taskCompleted = savedInstanceState.getBoolean(STATE_TASK_COMPLETED, false);
		}
		current = this;
		currentActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "photo_dialog_fragment_layout"), null);
		final Button yes = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "button_yes"));
		final Button no = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "button_no"));
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Taking a photo");
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				GoogleAnalyticsUtil.trackEvent("property", "propertyTakePhoto", null, 0);

				// The name is "user_image_" plus the current time in milliseconds, with no file
				// extension.
				String FILE_NAME = "user_image_" + System.currentTimeMillis();
				File photo;

				// Uses the external storage root when it is mounted, otherwise the app's private
				// cache directory.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					photo = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
				} else {
					photo = new File(getActivity().getCacheDir(), FILE_NAME);
				}
				
				if (photo != null) {
					Log.d(TAG, "Photo file is not null, creating image URI");
					imageOutput = Uri.fromFile(photo);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageOutput);
				}

				// Both buttons are disabled so a second tap cannot start another capture or close
				// the dialog while the camera is open.
				yes.setEnabled(false);
				no.setEnabled(false);
				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result code, including a cancel, takes the else branch and
		// leads to dismissal in onResume.
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {
			taskCompleted = true;

			// An empty intent replaces a null one so the extras below have somewhere to go.
			if (data == null) {
				Log.e(TAG, "Null intent returned in onActivityResult. Creating new intent.");
				data = new Intent();
			}

			// Falls back to the URI stored before the camera started when the result does not
			// carry one.
			if (!data.hasExtra(MediaStore.EXTRA_OUTPUT)) {
				data.putExtra(MediaStore.EXTRA_OUTPUT, imageOutput);
			}

			// Screen height becomes the task's maximum height when the full-size photo is loaded.
			data.putExtra(SavePhotoTask.EXTRA_MAXHEIGHT, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight());
			SavePhotoTask savePhotoTask = new SavePhotoTask(appContext, propertyId, data.getExtras());
			savePhotoTask.execute();
		} else {
			noResultReturned = true;
		}
		Log.d(TAG, "Fragment is resumed: " + isResumed());

	}

	/**
	 * Factory that stores the property id under the key onCreate reads.
	 */
	public static PhotoDialogFragment newInstance(int propertyId) {
		PhotoDialogFragment photoDialogFragment = new PhotoDialogFragment();

		Bundle args = new Bundle();
		args.putInt(KEY_PROPERTY_ID,propertyId);

		photoDialogFragment.setArguments(args);

		return photoDialogFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only true is written; a missing key reads back as false.
		if (taskCompleted) {
			outState.putBoolean(STATE_TASK_COMPLETED, true);
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// onActivityResult runs before onResume when the camera closes, so the flags are already
		// set here.
		if (taskCompleted) {
			showSavingDialog();
		} else if (noResultReturned) {
			dismiss();
		}
	}

	/**
	 * Hides the buttons, shows the spinner and sets the saving text. Each view is null-checked, so
	 * a layout without one of them still works.
	 */
	private void showSavingDialog() {
		final View view = getView();
		final View buttons = view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "photo_dialog_buttons_container"));
		if (buttons != null) {
			buttons.setVisibility(View.GONE);
		}

		final View spinner = view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "photo_dialog_spinner"));
		if (spinner != null) {
			spinner.setVisibility(View.VISIBLE);
		}

		final TextView text = (TextView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "photo_dialog_text"));
		if (text != null) {
			text.setText(ResourceUtil.getString(getActivity(), "savingPhoto"));
		}
	}

	/**
	 * Static nested task, so it keeps no implicit reference to the dialog. The constructor reads
	 * each extra only if it has the expected type and leaves the field null or 0 otherwise.
	 */
	private static class SavePhotoTask extends AsyncTask<Void, Void, Void> {
		public static final String EXTRA_DATA = "data";
		public static final String EXTRA_MAXHEIGHT = "maxHeight";

		private int propertyId;
		private Context context;
		private Bitmap bitmap;
		private Uri bitmapUri;
		private int maxHeight;

		public SavePhotoTask(Context context, int propertyId, Bundle extras) {
			this.context = context.getApplicationContext();
			this.propertyId = propertyId;

			Object dataObject = extras.get(EXTRA_DATA);
			if (dataObject instanceof Bitmap) {
				bitmap = (Bitmap) dataObject;
			}

			Object outputObject = extras.get(MediaStore.EXTRA_OUTPUT);
			if (outputObject instanceof Uri) {
				bitmapUri = (Uri) outputObject;
			}

			Object maxHeightObject = extras.get(EXTRA_MAXHEIGHT);
			if (maxHeightObject instanceof Integer) {
				maxHeight = (Integer) maxHeightObject;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only this bare name goes into the database; cacheStorage turns it into a full path.
			String fileName = "user_image_" + System.currentTimeMillis();
			FileCacheStorage cacheStorage = new FileCacheStorage(context);

			// A full-size file takes precedence over a thumbnail. The thumbnail is recycled once
			// it is replaced.
			if (bitmapUri != null) {
				// reload the full-size photo scaled down to the screen height, then drop the original file
				final Bitmap fullSize = cacheStorage.loadFileAtMaxSize(bitmapUri, maxHeight);
				// If loading fails, any thumbnail is kept and the capture file stays on disk.
				if (fullSize != null) {
					if (bitmap != null) {
						bitmap.recycle();
					}
					bitmap = fullSize;
					new File(bitmapUri.getPath()).delete();
				}
			}

			// With neither a thumbnail nor a loaded photo, nothing is written and no rows are
			// added, but onPostExecute still closes the dialog.
			if (bitmap != null) {
				FileOutputStream out;
				try {
					// A fresh timestamped name, separate from the capture file, which has been
					// deleted above once reloaded.
					String localFilePath = cacheStorage.getFileName(fileName);
					out = new FileOutputStream(localFilePath, false);
					// A false return from compress, or a failed close, counts as a write failure.
					// The database rows are added only after a successful write.
					final boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					if (!written) {
						throw new IOException("failed to write bitmap");
					}

					// Adds an image row for the property, then marks the property as a user
					// favourite.
					Database.getInstance().insertUserImage(fileName, propertyId);
					Database.getInstance().updatePropertyUserFavorite(propertyId, true);

					bitmap.recycle();
				} catch (IOException e) {
					// The error is only logged. The task still finishes, and the dialog is
					// dismissed.
					Log.i(TAG, "failed to write bitmap, oh well. don't think this needs to be fatal", e);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Uses whichever instance onCreate recorded last, which may not be the one that
			// started the camera.
			if (current != null) {

				if (currentActivity != null && currentActivity instanceof PhotoActivity) {
					((PhotoActivity) currentActivity).onPictureAdded();

				}

				// Dismisses only while the dialog is attached to an activity.
				if (current.isAdded()) {
					current.dismiss();
				}
			}
		}

	}

}
