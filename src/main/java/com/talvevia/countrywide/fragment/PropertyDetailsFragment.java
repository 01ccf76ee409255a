/*
 * Shows one property's details, taking the id from the fragment arguments and reading the record
 * from the local Database singleton. On each resume it starts a background load of the details and
 * redraws the views from the database record. A successful load picks the first photo as the main
 * image and redraws again. The image is fetched through ImageManager with the fragment as
 * listener: downloading, done and failed switch the progress bar, and thumbnailBitmap keeps the
 * last bitmap to restore on failure. The downloading and downloaded flags and propertyImageUrl are
 * shared across these steps, and propertyImageUrl also survives recreation through the saved
 * state.
 */
package com.talvevia.countrywide.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.download.image.ImageManager;
import com.veltenia.download.image.ImageManagerException;
import com.veltenia.download.image.util.ImageListener;
import com.veltenia.network.Response;
import com.talvevia.countrywide.Constants;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.Property;
import com.talvevia.countrywide.domain.PropertyDetail;
import com.talvevia.countrywide.domain.response.GetPropertyDetailsResult;
import com.talvevia.countrywide.loader.callback.PropertyDetailsLoaderCallback;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.BitmapDisplayer;
import com.talvevia.countrywide.utils.BitmapScaler;
import com.talvevia.countrywide.utils.ResourceUtil;

public class PropertyDetailsFragment extends Fragment implements
		PhotoFragment, ImageListener, android.view.View.OnClickListener {
	/**
	 * Built from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Saved state key for the property image url
	 */
	private final String PROPERTY_IMAGE_URL = "piu";

	/**
	 * downloadingDetails is true from onCreateLoader until onLoadFinished or onPause.
	 * downloadedDetails is set only after a 200 response with a body. loadDetails checks both, so
	 * a resume neither restarts a running load nor repeats a successful one.
	 */
	private boolean downloadedDetails = false, downloadingDetails = false;

	/**
	 * These values feed the map button. They keep their defaults (0 and null) until updateDetails
	 * sees a non-null description, so a map tap before then passes the defaults.
	 */
	private double propertyLatitude = 0d;
	private double propertyLongitude = 0d;
	private String propertyAddress = null;
	private String propertySummary = null;
	private String propertyPhotoUrl = null;
	/**
	 * Filled from the branch in updateDetails. The call button opens the phone dialog only when
	 * this is non-null and non-empty.
	 */
	private String propertyPhoneNumber = null;
	private int propertyNumPhotos = 0;

	private ProgressBar loading;

	private LinearLayout contactAgentWrapper, viewMapButton,
			agentDetailWrapper;

	/**
	 * Boxed value read from the "kpi" argument. loadDetails and updateDetails read it again from
	 * the arguments.
	 */
	private Integer propertyId;

	private ImageView propertyImage, agentLogo;
	private ImageView favorites, notes, bedroomsIcon, bathroomsIcon;
	private View mapEpcWrapper, mapEpcSpacer, epcButton, propertyDescriptionDivider, contactAgentWrapperDivider, agentDetailDivider;
	private TextView addressTextView, priceTextView,  bedroomsTextView, bathroomsTextView, propertyDescription, agentInfo;
	private TextView descriptionTextView;
	private RatingBar ratingBar;

	/**
	 * Stays null when its constructor throws, and every image request checks for that first.
	 */
	private ImageManager imageManager;
	/**
	 * Built once in onCreate from the portrait-normalised screen size and passed with every image
	 * request.
	 */
	private BitmapScaler imageScaler;

	/**
	 * Stores the supplied image url
	 */
	private String propertyImageUrl;

	/**
	 * A new callback is created on each loadDetails call, and onPause uses its id to destroy the
	 * loader.
	 */
	private PropertyDetailsLoaderCallback propertyDetailsLoaderCallback;

	/**
	 * Reloaded from the database by updateRatingBarDisplay and by the favourite click.
	 * updateDetails works on its own local copy instead.
	 */
	protected Property property;
	/**
	 * Holds the bitmap shown before a new download, so failed can put it back instead of leaving
	 * the image empty.
	 */
	private Bitmap thumbnailBitmap;

	public PropertyDetailsFragment() {
		super();
	}

	/**
	 * Stores the property id under "kpi" and the site id, read from the integer resource "SiteId",
	 * under "spi". Only "kpi" is read back from the arguments; the loader arguments set "spi"
	 * again themselves.
	 */
	public static PropertyDetailsFragment newInstance(Context context, int id) {
		PropertyDetailsFragment fragment = new PropertyDetailsFragment();

		Bundle args = new Bundle();
		args.putInt("kpi", id);
		args.putInt("spi",
				ResourceUtil.getInteger(context, "SiteId"));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		propertyId = (Integer) getArguments().get("kpi");
		// setImageScaler uses getActivity(), so it needs the activity that is attached by the time
		// onCreate runs.
		setImageScaler();
		try {
			// If construction fails, imageManager stays null and updateDetails loads no images.
			imageManager = new ImageManager(getActivity(), "talvevia", true);
		} catch (ImageManagerException e) {
			Log.e(TAG, e.getMessage());
		}

		// A saved URL takes precedence, and the database is only consulted when none was saved.
		if (savedInstanceState != null) {
			propertyImageUrl = savedInstanceState.getString(PROPERTY_IMAGE_URL);
		}

		if (propertyImageUrl == null && propertyId != null) {
			// Try to get from database:
			Property prop = Database.getInstance().getProperty(propertyId);
			if (prop != null) {
				propertyImageUrl = prop.getMainPhotoURL();
			}
		}
	}

	private void setImageScaler() {
		DisplayMetrics metrics = getMetrics();

		// Example: a 1080x1920 portrait screen is kept as it is, while 1920x1080 in landscape
		// becomes width 1080 and height 1920. The narrower side is always passed as the width.
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		if (metrics.widthPixels > metrics.heightPixels) {
			// Use the portrait dimensions when the device reports landscape
			height = width;
			width = metrics.heightPixels;
		}

		imageScaler = new BitmapScaler(width, height);
	}

	/**
	 * Fills a new DisplayMetrics from the activity window's default display, so the activity must
	 * be attached.
	 */
	private DisplayMetrics getMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The check for non-null keeps a missing saved value from overwriting the URL that
		// onCreate may have taken from the database.
		if (savedInstanceState != null
				&& savedInstanceState.getString(PROPERTY_IMAGE_URL) != null) {
			propertyImageUrl = savedInstanceState.getString(PROPERTY_IMAGE_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so the layout parameters on the layout's root element are not
		// applied.
		View v = inflater.inflate(ResourceUtil.getLayoutResourceId(
				getActivity(), "property_details"), null);

		mapEpcWrapper = v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "map_epc_wrapper"));
		mapEpcSpacer = v.findViewById(ResourceUtil.getViewResourceId(
				getActivity(), "property_detail_epc_spacer"));
		
		favorites = (ImageView) v.findViewById(ResourceUtil
				.getViewResourceId(getActivity(),
						"property_details_favorite"));
		
		priceTextView = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_details_sub_header_price"));
		addressTextView = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_details_sub_header_address"));
		descriptionTextView = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_details_sub_header_description"));
		
		
		bedroomsIcon = (ImageView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_details_sub_header_bedroom_image"));
		bathroomsIcon = (ImageView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_details_sub_header_bathroom_image"));
		bedroomsTextView = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_details_sub_header_bedroom_text"));
		bathroomsTextView =  (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_details_sub_header_bathroom_text"));
		
		ratingBar =  (RatingBar) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_details_sub_header_rating_bar"));
		
		notes =  (ImageView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_details_sub_header_pen_image"));
		LinearLayout ratingBarClickHandler =  (LinearLayout) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "rating_bar_clickHandler"));
		
		// Both views go to this fragment's onClick, which recognises only the favourite id and
		// opens the rating dialog for anything else.
		favorites.setOnClickListener(this);
		ratingBarClickHandler.setOnClickListener(this);
		
		contactAgentWrapper = (LinearLayout) v.findViewById(ResourceUtil
				.getViewResourceId(getActivity(), "contact_agent_wrapper"));
		contactAgentWrapperDivider = v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "contact_agent_wrapper_divider"));
		agentDetailWrapper = (LinearLayout) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_detail_wrapper"));
		agentDetailDivider = v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_detail_wrapper_divider"));
		propertyDescriptionDivider = v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_detail_description_divider"));
		propertyDescription = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_detail_description_text"));
		

		// This local variable shadows the field. Here it only supplies the description and the
		// sold-subject-to-contract flag; updateDetails fills the rest on resume.
		Property property = Database.getInstance().getProperty(propertyId);
		if (property!= null && property.getDescription() != null) {
			showPropertyDescription(property.getDescription());
		}

		loading = (ProgressBar) v.findViewById(ResourceUtil.getViewResourceId(
				getActivity(), "loader"));

		propertyImage = (ImageView) v.findViewById(ResourceUtil
				.getViewResourceId(getActivity(), "property_detail_image"));
		ViewGroup.LayoutParams layoutParams = propertyImage.getLayoutParams();
		
		DisplayMetrics metrics = getMetrics(); //portrait mode
		// The image box is half as tall as the current screen width, e.g. 1080 px wide gives
		// 1080x540. This uses the raw widthPixels, not the portrait-normalised value that
		// setImageScaler uses.
		layoutParams.height = metrics.widthPixels / 2;
		layoutParams.width = metrics.widthPixels;
		
		propertyImage.setLayoutParams(layoutParams);
		propertyImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cursor counts locally stored images and is closed before anything else runs.
				// The gallery opens when local images exist or the record reports photos;
				// otherwise a toast is shown.
				Cursor c = Database.getInstance().getImageCursor(propertyId);
				int imageCount = c.getCount();
				c.close();

				Property prop = Database.getInstance().getProperty(propertyId);
				if (imageCount > 0 || prop.getNumPhotos() > 0)
					((FrameworkApplication) getActivity()
							.getApplicationContext()).getNavigator().onGallery(
							getActivity(), propertyId, propertyImageUrl);
				else
					Toast.makeText(
							getActivity(),
							ResourceUtil.getStringResourceId(getActivity(),
									"propertyNoImages"), Toast.LENGTH_SHORT)
							.show();
			}
		});

		epcButton = v.findViewById(ResourceUtil
				.getViewResourceId(getActivity(), "property_detail_epc"));

		viewMapButton = (LinearLayout) v.findViewById(ResourceUtil
				.getViewResourceId(getActivity(), "property_detail_view_on_map"));

		// The fields are read at click time, so the button passes whatever updateDetails stored
		// last.
		viewMapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((FrameworkApplication) getActivity()
						.getApplicationContext()).getNavigator().onMap(
						getActivity(), propertyLatitude, propertyLongitude,
						propertyAddress, propertySummary, propertyPhotoUrl);
			}
		});
		
		// The banner is only ever made visible here; otherwise its visibility comes from the
		// layout.
		if (property != null && property.getIsSoldSubjectToContract()) {
			v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "property_sstc")).setVisibility(View.VISIBLE);
		}

		Button callAgentButton = (Button) v.findViewById(ResourceUtil
				.getViewResourceId(getActivity(), "property_detail_call_button"));

		callAgentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is tracked on every tap, including taps where no phone number is
				// known.
				GoogleAnalyticsUtil.trackEvent("contact", "contactAgentCall", null, -1);
				
				if (propertyPhoneNumber != null
						&& propertyPhoneNumber.length() > 0) {
					PhoneDialogFragment phoneDialog = PhoneDialogFragment
							.newInstance(propertyId, propertyPhoneNumber);
					FragmentManager fm = getFragmentManager();
					// Added with container id 0, so the dialog is attached without being placed in
					// a view container.
					fm.beginTransaction().add(0, phoneDialog).commit();
				} else if (getActivity() != null) {

					Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		Button emailAgentButton = (Button) v.findViewById(ResourceUtil
				.getViewResourceId(getActivity(), "property_detail_email_button"));

		emailAgentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Email agent button pressed");
				((FrameworkApplication) getActivity()
						.getApplicationContext()).getNavigator().onEmail(
						getActivity(), Constants.PROPERTY_TYPE, propertyId);
			}
		});

		agentLogo = (ImageView) v.findViewById(ResourceUtil.getViewResourceId(
				getActivity(), "property_detail_agent_logo"));
		agentInfo = (TextView) v.findViewById(ResourceUtil.getViewResourceId(
				getActivity(), "property_detail_agent_text"));



		return v;
	}

	private void loadDetails() {
		// Download details unless already downloading or downloaded
		if (!downloadingDetails && !downloadedDetails) {
			Log.d(TAG, "Starting download for details page");

			Bundle args = new Bundle();
			// The id is read again from the arguments, and a new arguments bundle is built for
			// every load.
			propertyId = (Integer) getArguments().get("kpi");
			args.putInt("kpi", propertyId);
			args.putInt("spi",
					ResourceUtil.getInteger(getActivity(), "SiteId"));

			propertyDetailsLoaderCallback = new DetailsLoaderCallback();
			// restartLoader drops any existing loader with this id and starts a new one with these
			// arguments.
			getLoaderManager().restartLoader(
					propertyDetailsLoaderCallback.getId(), args,
					propertyDetailsLoaderCallback);
		}
	}

	private void updateImageWidth() {
	}

	/**
	 * Wraps the base details callback to keep the fragment's download flags and views in step, and
	 * still delegates to the base methods.
	 */
	public class DetailsLoaderCallback extends
			PropertyDetailsLoaderCallback {

		public DetailsLoaderCallback() {
			// Takes the activity at construction time; loadDetails only creates it from onResume,
			// while the fragment is attached.
			super(PropertyDetailsFragment.this.getActivity());
		}

		@Override
		public Loader<Response<GetPropertyDetailsResult>> onCreateLoader(
				int id, Bundle args) {
			// The flags are set here, where the load actually begins.
			downloadingDetails = true;
			downloadedDetails = false;

			Log.d(TAG, "onCreateLoader " + args.getInt("kpi")
					+ " " + args.getInt("kpi"));
			// Writes the site id into "spi" again, the same value loadDetails already stored.
			args.putInt(
					"spi",
					ResourceUtil.getInteger(PropertyDetailsFragment.this.getActivity(), "SiteId"));

			return super.onCreateLoader(id, args);
		}

		@Override
		public void onLoadFinished(
				Loader<Response<GetPropertyDetailsResult>> responseLoader,
				Response<GetPropertyDetailsResult> response) {
			Log.d(TAG, "onLoadFinished with result " + response);

			downloadingDetails = false;

			// A null response, a missing body or any status other than 200 shows the
			// service-unavailable text in the description area. downloadedDetails stays false, so
			// the next resume tries again.
			if (response == null || response.getResponseBody() == null || response.getHttpStatusCode() != 200) {
				showPropertyDescription(ResourceUtil.getString(PropertyDetailsFragment.this.getActivity(), "serviceNotAvailableTitle") + ". " + ResourceUtil.getString(PropertyDetailsFragment.this.getActivity(), "serviceNotAvailable"));
			} else {
				downloadedDetails = true;

				GetPropertyDetailsResult result = response.getResponseBody();
				// If detail is null, downloadedDetails is still true but the views are not
				// redrawn.
				PropertyDetail detail = result.getGetPropertyDetailResult();

				if (detail != null) {
					if (detail.getPhotos() != null
							&& detail.getPhotos().length > 0) {
						// Only the first photo URL is kept. updateDetails then redraws from the
						// database record, not from this detail object.
						propertyImageUrl = detail.getPhotos()[0];
					}

					updateDetails();
				}
			}

			// The base callback runs after the fragment's own handling, for successes and failures
			// alike.
			super.onLoadFinished(responseLoader, response);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs before the first redraw, so any width adjustment it made would already be in place.
		updateImageWidth();
		// Starts the download if needed. The updateDetails call right after it draws whatever the
		// database holds now, and a successful load redraws again later.
		loadDetails();

		updateDetails();

		GoogleAnalyticsUtil.trackPageView("PropertyDetails_View");
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause " + propertyId);
		super.onPause();

		// The loader is destroyed on pause so its result is not delivered to a paused fragment. A
		// download it cut short is started again by loadDetails on the next resume.
		if (propertyDetailsLoaderCallback != null)
			getLoaderManager().destroyLoader(propertyDetailsLoaderCallback.getId());
		// Clearing this flag lets the next resume start the download again. downloadedDetails is
		// kept, so a finished download is not repeated.
		downloadingDetails = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(ResourceUtil.getMenuResourceId(getActivity(),
				"details_fragment_menu"), menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		// Menu ids are resolved by name at runtime, and any item that matches neither is passed to
		// the superclass.
		if (item.getItemId() == ResourceUtil.getViewResourceId(getActivity(),
				"property_detail_menu_add_note")) {
			((FrameworkApplication) getActivity().getApplicationContext())
					.getNavigator().onNote(getActivity(), propertyId);
			handled = true;
		} else if (item.getItemId() == ResourceUtil.getViewResourceId(getActivity(),"property_detail_menu_add_photo")) {

			Log.d(TAG, "onOptionsItemSelected add photo " + propertyId);
			PhotoDialogFragment photoDialog = PhotoDialogFragment
					.newInstance(propertyId);
			FragmentManager fm = getFragmentManager();
			photoDialog.show(fm, null);

			handled = true;
		} else {
			Log.d(TAG, "onOptionsItemSelected no valid option selected, defaulting to super method");
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	public void updateDetails() {
		// Exits unless the fragment is resumed and attached, so load results or picture callbacks
		// that arrive otherwise change nothing; onResume redraws later.
		if (!isResumed() || getActivity() == null) { return; }
		
		try {
			propertyId = (Integer) getArguments().get("kpi");
			// The record is reloaded on every call, so the views reflect the latest state saved in
			// the database.
			Property property = Database.getInstance().getProperty(propertyId);
			
			// The button appears only for a non-blank URL and is not hidden again here. The URL is
			// kept as the view's tag, and the listener reads the tag, so it always opens the most
			// recently set URL.
			String linkedRichMediaItemUrl = property.getLinkedRichMediaItemUrl();
			
			if (linkedRichMediaItemUrl != null && linkedRichMediaItemUrl.trim().length() > 0) {
				epcButton.setTag(linkedRichMediaItemUrl);
				mapEpcSpacer.setVisibility(View.VISIBLE);
				epcButton.setVisibility(View.VISIBLE);
	
				epcButton.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						((FrameworkApplication) getActivity()
								.getApplicationContext()).getNavigator()
								.onEpc(getActivity(), (String) epcButton.getTag());
					}
				});
			}
			
			priceTextView.setText(Html.fromHtml(property.getPrice()));
			addressTextView.setText(property.getAddress());
			descriptionTextView.setText(property.getSummary());
			
			// Counts are written only when above zero; at zero the icons and texts keep their
			// layout defaults.
			if (property.getNumBathrooms() > 0 ) {
				bathroomsIcon.setImageResource(ResourceUtil.getDrawableResourceId(getActivity(), "common__icon_shower_active"));
				bathroomsTextView.setText(String.valueOf(property.getNumBathrooms()));
			}
			
			if (property.getNumBedrooms() > 0 ) {
				bedroomsIcon.setImageResource(ResourceUtil.getDrawableResourceId(getActivity(), "common__icon_bed_active"));
				bedroomsTextView.setText(String.valueOf(property.getNumBedrooms()));
			}

			// The note icon is active only when the note has text other than whitespace.
			if (property.getUserNote() == null || property.getUserNote().trim().length() == 0) {
				notes.setImageResource(ResourceUtil.getDrawableResourceId(getActivity(), "common__icon_edit_inactive"));
			} else {
				notes.setImageResource(ResourceUtil.getDrawableResourceId(getActivity(), "common__icon_edit_active"));
			}

			setUserFavorite(property.isUserFavorite());
			// Passing false keeps updateRatingBarDisplay from offering the favourite dialog during
			// a redraw.
			updateRatingBarDisplay(property.getUserRating(), false);

			// These views are looked up in the activity, not in this fragment's view. A missing
			// view ends in the NullPointerException handler below.
			TextView numPhotosTextView = (TextView) getActivity().findViewById(
					ResourceUtil.getViewResourceId(getActivity(),
							"property_details_num_photos"));

			propertyNumPhotos = property.getNumPhotos();
			// The count is zero-padded to two digits with a space on each side, e.g. 7 becomes "
			// 07 " and 12 becomes " 12 ".
			numPhotosTextView.setText(String.format(" %02d ", propertyNumPhotos));
			Log.d(TAG, "Setting fav icon to show isUserFav="+ property.isUserFavorite());

			if (propertyImageUrl != null && imageManager != null) {
				// The current picture is kept before a new request so failed can restore it. The
				// cast expects the image view to hold a BitmapDrawable.
				BitmapDrawable drawable = (BitmapDrawable) propertyImage.getDrawable();
	
				if (drawable != null) {
					thumbnailBitmap = drawable.getBitmap();
				}
	
				// The fragment is the listener, so downloading, done and failed receive the
				// outcome, and getBitmapHolder supplies propertyImage.
				imageManager.setImageFromURL(propertyImageUrl, this, imageScaler);
			}
	
			// A non-null description is taken to mean the full details are present, and only then
			// are the map values copied and the map button enabled.
			if (property.getDescription() != null) {
				showPropertyDescription(property.getDescription());
				propertyLatitude = property.getLatitude();
				propertyLongitude = property.getLongitude();
				propertyAddress = property.getAddress();
				propertySummary = property.getSummary();
				propertyPhotoUrl = property.getMainPhotoURL();
	
				// Revert back to original style for map button
				viewMapButton.setVisibility(View.VISIBLE);
				mapEpcWrapper.setVisibility(View.VISIBLE);
				viewMapButton.setEnabled(true);
				viewMapButton.setClickable(true);
			} else {
				showPropertyDescription(ResourceUtil.getString(getActivity(), "propertyDescriptionNotAvailable"));
			}
	
			if (property.getBranch() != null) {
				if (property.getBranch().getBrandLogoUrl() != null && imageManager != null) {
					// The logo goes through its own BitmapDisplayer, which shares the loading
					// progress bar with the main image.
					imageManager.setImageFromURL(property.getBranch().getBrandLogoUrl(), 
							new BitmapDisplayer(agentLogo, null, null, loading, null), imageScaler);
				}
	
				agentInfo.setText(property.getBranch().getPhone());
				TextView agentAddress = (TextView) getActivity().findViewById(
						ResourceUtil.getViewResourceId(getActivity(),
								"property_detail_agent_address"));
				agentAddress.setText(property.getBranch().getAddress());
	
				TextView headerView = (TextView) getActivity().findViewById(
						ResourceUtil.getViewResourceId(getActivity(),
								"property_detail_agent_header"));
				headerView.setText(property.getBranch().getBrandName());
	
				// This is the number the call button later checks before opening the phone dialog.
				propertyPhoneNumber = property.getBranch().getPhone();
				contactAgentWrapperDivider.setVisibility(View.VISIBLE);
				contactAgentWrapper.setVisibility(View.VISIBLE);
				agentDetailWrapper.setVisibility(View.VISIBLE);
				agentDetailDivider.setVisibility(View.VISIBLE);
			} else {
				// Without a branch, every agent and contact section and its divider is hidden.
				contactAgentWrapperDivider.setVisibility(View.GONE);
				contactAgentWrapper.setVisibility(View.GONE);
				agentDetailWrapper.setVisibility(View.GONE);
				agentDetailDivider.setVisibility(View.GONE);
			}
		} catch (NullPointerException ex) {
    		Log.e(TAG, "Unable to set resource after download in Property Details screen");
    		Log.e(TAG, "PropertyId = "+propertyId);
    		ex.printStackTrace();
		}

	}


	/**
	 * This reloads the property into the field that onClick also sets.
	 */
	public void updateRatingBarDisplay(int value, boolean isUserUpdate) {
		// The property is reloaded into the field before its favourite flag is checked.
		property = Database.getInstance().getProperty(propertyId);
		
		// Example: a user setting 3 stars on a property that is not a favourite is offered the
		// favourite dialog, while 0 stars or a property already marked favourite shows none.
		if (isUserUpdate && value > 0 && !property.isUserFavorite()){
			FavoriteDialogFragment favoriteDialog = FavoriteDialogFragment
					.newInstance(propertyId);
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().add(0, favoriteDialog).commit();
		}
		
		ratingBar.setRating(value);
	}




	/**
	 * Returns the bar's current value, which updateRatingBarDisplay sets from the database or from
	 * user input.
	 */
	public float getRating() {
		return ratingBar.getRating();
	}



	@Override
	public void onPictureAdded() {
		// Redraws after a photo is added; the call does nothing unless the fragment is resumed.
		updateDetails();
	}

	private void showPropertyDescription(String html) {
		// Parses the text as HTML, and a result with no characters hides both the divider and the
		// text.
		CharSequence description = Html.fromHtml(html);

		if (description == null || description.length() <= 0) {
			propertyDescriptionDivider.setVisibility(View.GONE);
			propertyDescription.setVisibility(View.GONE);
		} else {
			// Remove any trailing line break
			if (description.charAt(description.length() - 1) == '\n') {
				// Only one trailing newline is removed, so text that ends in two newlines keeps
				// one.
				description = description.subSequence(0,
						description.length() - 1);
			}
			propertyDescriptionDivider.setVisibility(View.VISIBLE);
			propertyDescription.setVisibility(View.VISIBLE);
			propertyDescription.setText(description);
		}
	}

	public void setUserFavorite(boolean userFavorite) {
		
		// The grey icon is the default and is replaced by the favourite icon only when the flag is
		// set.
		int iconResource = ResourceUtil.getDrawableResourceId(getActivity(), "common__icon_favourite_grey");
		if (userFavorite) {
			iconResource = ResourceUtil.getDrawableResourceId(getActivity(), "common__icon_favourite_ornage");
		}
		favorites.setImageResource(iconResource);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The URL may be null; getString then returns null, which the restore code ignores.
			outState.putString(PROPERTY_IMAGE_URL, propertyImageUrl);
		}
	}

	@Override
	public void done(Bitmap bitmap) {
		// The bitmap is applied only while resumed, but the URL, visibility, spinner and
		// thumbnailBitmap are updated in every case.
		if (isResumed()) {
			propertyImage.setImageBitmap(bitmap);
		}
		// The URL is taken from the tag on the image view, so it matches the image that was
		// actually delivered.
		propertyImageUrl = (String) getBitmapHolder().getTag();
		propertyImage.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
		thumbnailBitmap = bitmap;
	}

	@Override
	public void downloading() {
		// Shows the shared spinner, and done or failed hides it again.
		loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void failed(int errorCode) {
		loading.setVisibility(View.INVISIBLE);
		// Restores the bitmap kept before the request, which clears the image if none was kept.
		// The toast is shown only while resumed.
		propertyImage.setImageBitmap(thumbnailBitmap);
		if (isResumed()) {
			Toast.makeText(getActivity(),ResourceUtil.getStringResourceId(getActivity(),"serviceNotAvailable"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View getBitmapHolder() {
		// ImageManager receives this view through the listener, and done reads the URL back from
		// its tag.
		return propertyImage;
	}

	@Override
	public void onClick(View v) {
		// The favourite id is resolved by name on each click, and every other view routed here
		// opens the rating dialog.
		if (v.getId() == ResourceUtil.getViewResourceId(getActivity(),"property_details_favorite")) {			
			// Read the property afresh, then write the negated flag to the database first and flip
			// the in-memory copy, so both agree before the icon is redrawn.
			property = Database.getInstance().getProperty(propertyId);
			Database.getInstance().updatePropertyUserFavorite(property.getID(), !property.isUserFavorite());
			property.setUserFavorite(property.isUserFavorite()? false: true);
			setUserFavorite(property.isUserFavorite());
			
		} else {
			// Open rating dialog:
			RatingDialogFragment ratingDialog = RatingDialogFragment.newInstance(propertyId);
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().add(0, ratingDialog).commit();
		}
	}
}
