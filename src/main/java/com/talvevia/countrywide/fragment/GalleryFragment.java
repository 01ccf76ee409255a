/*
 * Shows a property's photos in a full-size gallery paired with a thumbnail selector, falling back
 * to the user's own photos when downloading fails. onCreate prepares an image manager and a
 * screen-sized scaler, onCreateView asks it for a placeholder bitmap that arrives in done(), and
 * onActivityCreated calls load(). load either fetches property details first through
 * DetailsLoaderCallback, which then calls loadImages, or calls loadImages directly;
 * ImageLoaderCallback then fills both galleries from the database image cursor. selectedPosition,
 * the loading flags and isDeleteShowing are shared between these callbacks and the menu handlers
 * and are carried across recreation through the saved bundle.
 */
package com.talvevia.countrywide.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.veltenia.download.image.ImageManager;
import com.veltenia.download.image.ImageManagerException;
import com.veltenia.download.image.util.ImageListener;
import com.veltenia.network.Response;
import com.talvevia.countrywide.adapter.GalleryAdapter;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.Property;
import com.talvevia.countrywide.domain.response.GetPropertyDetailsResult;
import com.talvevia.countrywide.loader.callback.AbstractImageLoaderCallback;
import com.talvevia.countrywide.loader.callback.PropertyDetailsLoaderCallback;
import com.talvevia.countrywide.utils.BitmapScaler;
import com.talvevia.countrywide.utils.ResourceUtil;

/**
 * This class shows a gallery view of all the property images
 */
public class GalleryFragment extends Fragment implements PhotoFragment, ImageListener {
    /**
     * Bundle keys for the selected index, delete-item visibility and the two download outcome
     * flags.
     */
    private static final String   STATE_GALLERYSELECTED       = "stateGallerySelected";
    private static final String   STATE_DELETE_IS_DISPLAYING  = "stateDeleteIsDisplaying";
    private static final String   STATE_GALLERY_LOAD_FAIL     = "stateGalleryloadFail";
    private static final String   STATE_GALLERY_LOAD_SUCCESS  = "stateGalleryloadSuccess";

    private final String    TAG       = getClass().getSimpleName();
    /**
     * Starts true and is cleared only when the image loader finishes, so the spinner shows until
     * then.
     */
    public boolean               isLoading = true;

    private ImageLoaderCallback  imageLoaderCallback;
    private DetailsLoaderCallback propertyDetailsLoaderCallback;
    private ProgressBar          loader;
    private ImageManager         imageManager;
    private ImageView            initialImage;
    private Gallery              gallery;
    private Gallery              gallerySelector;
    private BitmapScaler         imageScaler;

    /**
     * Index shared by both galleries: restored in onActivityCreated, set by selector clicks and
     * read back from the gallery on save.
     */
    private int                  selectedPosition;

    /**
     * Set by ImageLoaderCallback; each is saved only when true, and a missing key is read back as
     * false.
     */
    public boolean               downloadSuccess = false;
    public boolean               downloadFail = false;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inform the fragment manager that this fragment will have its own
        // options menu
        setHasOptionsMenu(true);

        // If the image manager cannot be created it stays null and onCreateView skips the
        // placeholder.
        try {
            imageManager = new ImageManager(getActivity(), "talvevia", true);
        } catch (final ImageManagerException e) {
            Log.e(TAG, e.getMessage());
        }

        // Get the screen size
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The scaler is bounded by the screen size in pixels and is used only for the placeholder
        // request.
        imageScaler = new BitmapScaler(displaymetrics.widthPixels, displaymetrics.heightPixels);
    }
    
    /**
     * Set in onPrepareOptionsMenu, cleared when the options menu closes and saved across
     * recreation.
     */
    private boolean isDeleteShowing = false;

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "gallery_fragment_layout"), container, false);
        
        if(savedInstanceState != null) {
            // Flags are restored here because the spinner visibility just below depends on them.
            isDeleteShowing = savedInstanceState.getBoolean(STATE_DELETE_IS_DISPLAYING, false);
            downloadSuccess = savedInstanceState.getBoolean(STATE_GALLERY_LOAD_SUCCESS, false);
            downloadFail = savedInstanceState.getBoolean(STATE_GALLERY_LOAD_FAIL, false);
        }

        loader = (ProgressBar) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "galleryLoader"));
        initialImage = (ImageView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "gallery_initial_image"));

        gallery = (Gallery) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "gallery"));
        gallerySelector = (Gallery) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "gallery_selector"));

        // isLoading is tested last, so while loading the spinner is shown even if a download
        // outcome was restored.
        if(downloadFail || downloadSuccess) {
            loader.setVisibility(View.GONE);
        }
        if(isLoading) {
            loader.setVisibility(View.VISIBLE);
        }

        // Shows a single placeholder image while the gallery loads. The bitmap arrives in done().
        // Without an image manager the gallery loads without the placeholder.
        if (getImageUrl() != null && imageManager != null) {
            imageManager.setImageFromURL(getImageUrl(), this, imageScaler);
        }

        return view;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The position must be restored before load() so the refreshed galleries select it.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_GALLERYSELECTED, 0);
        }
        load();
    }

    /**
     * Install the adapter on the gallery and preselect the saved position
     * 
     * @param imageCursor The cursor containing all the images
     */
    private void initializeGallery(final Cursor imageCursor) {
        // Both galleries get their own GalleryAdapter over the same cursor, differing only in
        // image height.
        if (gallery != null) {
            // Install the adapter to the full size gallery
            gallery.setAdapter(new GalleryAdapter(getActivity(), imageCursor, GalleryAdapter.FULL_HEIGHT));
            if (gallerySelector != null) {
                // Scrolling the full gallery moves the selector with animation; the position check
                // skips redundant moves.
                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {
                        // Move the selector
                        if (gallerySelector.getSelectedItemPosition() != position) {
                            gallerySelector.setSelection(position, true);
                        }
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {

                    }

                });
            }
        }

        if (gallerySelector != null) {
            gallerySelector.setAdapter(new GalleryAdapter(getActivity(), imageCursor, GalleryAdapter.THUMB_HEIGHT));
            if (gallery != null) {
                // Fling speed is scaled by screen density: at density 2.0 the selector is flung at
                // -20.
                final float pxDensity = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
                gallerySelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // A thumbnail click moves the full gallery and records the index so it
                        // survives a save.
                        if (gallery.getSelectedItemPosition() != position) {
                            gallery.setSelection(position);
                            selectedPosition = position;
                            // Lets add some animation
                            final float flingSpeed = -10 * pxDensity;
                            gallerySelector.onFling(null, null, flingSpeed, 0);
                        }
                    }
                });
            }
        }

        // Select the saved position
        if (gallery != null) {
            // Applied after both adapters are installed, so each gallery opens on the same saved
            // index.
            gallery.setSelection(selectedPosition);
        }

        if (gallerySelector != null) {
            gallerySelector.setSelection(selectedPosition);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        final Gallery gallery = (Gallery) getView().findViewById(ResourceUtil.getViewResourceId(getActivity(), "gallery"));

        if (gallery != null) {
            // getSelectedItemPosition returns -1 when nothing is selected; Math.max stores 0
            // instead.
            selectedPosition = Math.max(gallery.getSelectedItemPosition(), 0);
            outState.putInt(STATE_GALLERYSELECTED, selectedPosition);
            // The delete flag is saved only when the gallery view is found.
            outState.putBoolean(STATE_DELETE_IS_DISPLAYING, isDeleteShowing);
        }
        if (downloadSuccess) {
            outState.putBoolean(STATE_GALLERY_LOAD_SUCCESS, downloadSuccess);
        }
        if (downloadFail) {
            outState.putBoolean(STATE_GALLERY_LOAD_FAIL, downloadFail);
        }

    }

    /**
     * Return the property id that the photos belong to
     * 
     * @return property id for photos in the gallery
     */
    public int getPropertyId() {
        // Resolved through the navigator from the hosting activity each time, so the fragment must
        // be attached.
        return ((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().getPropertyIdForGallery(getActivity());
    }

    /**
     * Return property image url as a place holder while load
     * 
     * @return imageurl
     */
    public String getImageUrl() {
        return ((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().getPropertyImageUrlForGallery(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPictureAdded() {
        // Only refreshes once an adapter is installed. The old count is the index of a newly
        // appended image: with 3 images and one added, position 3 selects the fourth row of the
        // new cursor.
        final Gallery gallery = (Gallery) getView().findViewById(ResourceUtil.getViewResourceId(getActivity(), "gallery"));
        if (gallery != null && gallery.getAdapter() != null) {
            refreshGalleryDisplay(gallery.getCount(), Database.getInstance().getImageCursor(getPropertyId()), 200);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
     * android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Add the options menu from XML
        inflater.inflate(ResourceUtil.getMenuResourceId(getActivity(), "gallery_fragment_menu"), menu);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onOptionsMenuClosed(android.view.Menu)
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {

        // Resetting lets the next onPrepareOptionsMenu decide visibility from the selected image
        // alone.
        isDeleteShowing = false;
        super.onOptionsMenuClosed(menu);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem
     * )
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean eaten;

        if (item.getItemId() == ResourceUtil.getViewResourceId(getActivity(), "gallery_menu_delete_photo")) {
            final Gallery gallery = (Gallery) getView().findViewById(ResourceUtil.getViewResourceId(getActivity(), "gallery"));

            // The selected item is the cursor row of the current image; its path column identifies
            // the image to delete.
            final String currentImagePath = ((Cursor) gallery.getSelectedItem()).getString(((Cursor) gallery.getSelectedItem())
                    .getColumnIndex("path"));
            Database.getInstance().deleteImage(getActivity(), currentImagePath, getPropertyId());
            // Deleting the last image closes the activity; otherwise the previous image is
            // selected, and refreshGalleryDisplay clamps 0 - 1 to 0.
            if ((gallery.getCount() - 1) == 0) {
                getActivity().finish();
            } else {
                refreshGalleryDisplay(gallery.getSelectedItemPosition() - 1, Database.getInstance().getImageCursor(getPropertyId()),
                        200);
            }
            eaten = true;
        } else if (item.getItemId() == ResourceUtil.getViewResourceId(getActivity(), "gallery_menu_add_photo")) {
            final PhotoDialogFragment photoDialog = PhotoDialogFragment.newInstance(getPropertyId());

            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            // Container id 0 adds the dialog fragment without placing it in a layout container.
            ft.add(0, photoDialog).commit();
            eaten = true;
        } else {
            eaten = super.onOptionsItemSelected(item);
        }
        return eaten;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Once the delete item has been shown it stays visible until the menu closes, even if a
        // downloaded image is selected.
        final boolean isPictureDeletable = isUserImage() || isDeleteShowing;
        final MenuItem menuItem = menu.findItem(ResourceUtil.getViewResourceId(getActivity(), "gallery_menu_delete_photo"));
        menuItem.setVisible(isPictureDeletable);
        isDeleteShowing = isPictureDeletable;
    }

    /**
     * Update the gallery adapters with a new cursor and select the given position
     * 
     * @param position
     * @param imageCursor
     * @param status
     */
    private void refreshGalleryDisplay(final int position, final Cursor imageCursor, final int status) {
        final int imageCount = imageCursor.getCount();
        // Clamps the position into the cursor: position 5 with 3 images gives 2. With no rows the
        // result is 0, and the checks below then skip selection.
        final int finalPosition = Math.max(Math.min(position, imageCount - 1), 0);

        final Gallery gallery = (Gallery) getView().findViewById(ResourceUtil.getViewResourceId(getActivity(), "gallery"));
        final Gallery gallerySelector = (Gallery) getView().findViewById(ResourceUtil.getViewResourceId(getActivity(), "gallery_selector"));
        if (gallery != null) {
            ((GalleryAdapter) gallery.getAdapter()).swapCursor(imageCursor);
            if (finalPosition < imageCount) {
                gallery.setSelection(finalPosition);
            }
            // Any status other than 200 is passed on so each adapter can show the failure.
            if (status != 200) {
                ((GalleryAdapter) gallery.getAdapter()).onFailedLoadingImages(status);
            }
        }

        if (gallerySelector != null) {
            ((GalleryAdapter) gallerySelector.getAdapter()).swapCursor(imageCursor);
            if (finalPosition < imageCount) {
                gallerySelector.setSelection(finalPosition);
            }
            if (status != 200) {
                ((GalleryAdapter) gallerySelector.getAdapter()).onFailedLoadingImages(status);
            }
        }
    }

    /**
     * Is the currently viewed image user image
     * 
     * @return true when image is user image
     */
    private boolean isUserImage() {
        boolean isUserImage = false;
        if (gallery != null && gallery.getSelectedItem() != null) {
            // A user-added image is marked by Short.MAX_VALUE in is_user_image; any other value
            // counts as downloaded.
            if (((Cursor) gallery.getSelectedItem()).getShort(((Cursor) gallery.getSelectedItem()).getColumnIndex("is_user_image")) == Short.MAX_VALUE) {
                isUserImage = true;
            } else {
                isUserImage = false;
            }
        }
        return isUserImage;
    }

    /**
     * Hide the placeholder image and show the galleries
     */
    private void displayGallery() {

        if (initialImage != null) {
            initialImage.setVisibility(View.GONE);
        }

        if (gallery != null) {
            gallery.setVisibility(View.VISIBLE);
        }

        if (gallerySelector != null) {
            gallerySelector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show only the images added by the user, if there are any
     */
    private void showUserImages(final int httpStatusCode) {
        // The spinner is hidden in both branches; with no user images the galleries stay hidden
        // and the cursor is closed here.
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }

        final Cursor userImageCursor = Database.getInstance().getUserImageCursor(getPropertyId());
        if (userImageCursor.getCount() > 0) {
            displayGallery();
            initializeGallery(userImageCursor);
            // The failing status is passed so the adapters show the failure alongside the user
            // images.
            refreshGalleryDisplay(selectedPosition, userImageCursor, httpStatusCode);
        } else {
            userImageCursor.close();
        }
    }

    /**
     * Load the property details when photos are missing, otherwise load the images
     */
    private void load() {
        final Cursor imageCursor = Database.getInstance().getImageCursor(getPropertyId());
        // With no image rows, the details are fetched first, as when fewer photos are stored than
        // the property has.
        if (imageCursor.moveToFirst()) {
            // Only downloaded photos are counted. If the property reports 8 photos but 5 rows
            // exist, 2 of them user images, 3 is less than 8 and the details are fetched.
            int nrOfDownloadPhotos = 0;
            final String[] urls = new String[imageCursor.getCount()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = imageCursor.getString(imageCursor.getColumnIndex("path"));
                final boolean isUserAdded = imageCursor.getShort(imageCursor.getColumnIndex("is_user_image")) == Short.MAX_VALUE;
                if (!isUserAdded) {
                    nrOfDownloadPhotos++;
                }
                imageCursor.moveToNext();
            }

            final Property property = Database.getInstance().getProperty(getPropertyId());
            // Without a stored property the urls already read, user images included, are
            // downloaded.
            if (property != null && property.getNumPhotos() > nrOfDownloadPhotos) {
                loadDetails();
            } else {
                loadImages(urls);
            }
        } else {
            loadDetails();
        }
        // The cursor is closed only after its paths have been copied into urls.
        imageCursor.close();
    }

    /**
     * Start the loader that downloads the given images
     */
    private void loadImages(final String[] urls) {
        // Nothing starts for an empty url list or when the fragment is detached; restartLoader
        // replaces any earlier request under the same loader id.
        if (urls.length > 0 && getActivity() != null) {
            final Bundle args = new Bundle();
            args.putStringArray("urls", urls);
            this.imageLoaderCallback = new ImageLoaderCallback(getActivity());
            getLoaderManager().restartLoader(imageLoaderCallback.getId(), args, imageLoaderCallback);
        }
    }

    /**
     * Start the loader that fetches the property details
     */
    private void loadDetails() {

        final Bundle args = new Bundle();
        // The property id goes under kpi and the SiteId integer resource under spi.
        args.putInt("kpi", getPropertyId());
        args.putInt("spi", ResourceUtil.getInteger(getActivity(), "SiteId"));

        this.propertyDetailsLoaderCallback = new DetailsLoaderCallback();
        getLoaderManager().restartLoader(propertyDetailsLoaderCallback.getId(), args, propertyDetailsLoaderCallback);
    }

    public class DetailsLoaderCallback extends PropertyDetailsLoaderCallback {

        public DetailsLoaderCallback() {
            super(GalleryFragment.this.getActivity());
        }
        
        @Override
        public Loader<Response<GetPropertyDetailsResult>> onCreateLoader(final int id, final Bundle args) {
            return super.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(final Loader<Response<GetPropertyDetailsResult>> responseLoader, final Response<GetPropertyDetailsResult> response) {
            
            // Success needs a response, a body and status 200; the image rows are then read again
            // from the database and all their paths downloaded.
            if (response != null && response.getResponseBody() != null && response.getHttpStatusCode() == 200) {
                final Cursor imageCursor = Database.getInstance().getImageCursor(getPropertyId());
                imageCursor.moveToFirst();
                final String[] urls = new String[imageCursor.getCount()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = imageCursor.getString(imageCursor.getColumnIndex("path"));
                    imageCursor.moveToNext();
                }
                imageCursor.close();
                loadImages(urls);

            } else {
                // A missing response is reported as status -1.
                showUserImages(response != null ? response.getHttpStatusCode() : -1);
                // The toast is shown only while resumed, as the result may arrive while the
                // fragment is in the background.
                if (isResumed()) {
                    Toast.makeText(getActivity(), ResourceUtil.getStringResourceId(getActivity(), "serviceNotAvailable"),
                            Toast.LENGTH_SHORT).show();
                }
            }
            // The superclass handler runs last, after either branch.
            super.onLoadFinished(responseLoader, response);
        }
    }

    @Override
    public void done(final Bitmap img) {
        // If the gallery has already been shown, a late placeholder bitmap is not set and the
        // placeholder stays hidden.
        if (!downloadSuccess) {
            initialImage.setImageBitmap(img);
        } else {
            initialImage.setVisibility(View.GONE);
        }
    }

    @Override
    public View getBitmapHolder() {
        return initialImage;
    }

    /**
     * The placeholder has no progress or failure display; if it fails the image view is left as
     * inflated.
     */
    @Override
    public void downloading() {

    }

    @Override
    public void failed(final int status) {

    }

    public class ImageLoaderCallback extends AbstractImageLoaderCallback {

        public ImageLoaderCallback(Context context) {
            super(context);
        }

        @Override
        public void onLoadFinished(final Loader<Response<Integer>> responseLoader, final Response<Integer> response) {
            
            isLoading = false;

            if (loader != null) {
                loader.setVisibility(View.GONE);
            }

            // On 200 the full image cursor is shown; any other status falls back to the user's own
            // images.
            if (response.getHttpStatusCode() == 200) {
                // Display the downloaded gallery images
                downloadSuccess = true;
                displayGallery();

                final Cursor cursor = Database.getInstance().getImageCursor(getPropertyId());
                initializeGallery(cursor);
                refreshGalleryDisplay(selectedPosition, cursor, 200);

            } else {
                downloadFail = true;
                showUserImages(response.getHttpStatusCode());
                if (isResumed()) {
                    Toast.makeText(getActivity(), ResourceUtil.getStringResourceId(getActivity(), "serviceNotAvailable"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
