/*
 * Shows one property on a map screen: it checks the launching intent, fills a header with the
 * property's summary, address and cached photo, and centres the map on the property's coordinates.
 * Once the pin panel view has been laid out, it is drawn into a bitmap that becomes the marker of
 * a one-item overlay, and tapping that marker swaps between the panel image and a pin drawable.
 * The directions button opens a maps URL for the coordinates. It is disabled on click and enabled
 * again in onResume.
 */
package com.talvevia.countrywide.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.talvevia.countrywide.database.FileCacheStorage;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.PropertyMapIntent;
import com.talvevia.countrywide.intent.VerifiableIntent;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

public class PropertyMapActivity extends MapActivity {

	private final String TAG = getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		verifyIntent();
		// verifyIntent calls finish() on a failed check but cannot stop onCreate itself, so this
		// return skips all view setup for an unverified intent.
		if (isFinishing()) return;

		setContentView(R.layout.property_map_activity);

		final double lat = PropertyMapIntent.getPropertyLat(getIntent());
		final double lon = PropertyMapIntent.getPropertyLon(getIntent());

		final GeoPoint centrePoint = new LatLonPoint(lat, lon);
		final String address = PropertyMapIntent.getPropertyAddress(getIntent());
		final String summary = PropertyMapIntent.getPropertySummary(getIntent());
		// The intent's data URI is used as the key into the photo cache, and it is read without a
		// null check, so the intent must carry data.
		final String imagePath = getIntent().getData().toString();

		FileCacheStorage fileCacheStorage = new FileCacheStorage(this);

		// A null result means no cached photo, and the image view then keeps what the layout gives
		// it.
		final Bitmap propertyPhoto = fileCacheStorage.get(imagePath);

		TextView summaryView = (TextView) findViewById(R.id.map_on_tap_pin_summary);
		summaryView.setText(summary);

		TextView addressView = (TextView) findViewById(R.id.map_on_tap_pin_address);
		addressView.setText(address);

		if (propertyPhoto != null) {
			ImageView imageView = (ImageView) findViewById(R.id.map_on_tap_pin_image);

			//Work out the appropriate window size to set the image fit
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			// The image may take up at most a third of the screen width
			int maxWidth = displayMetrics.widthPixels / 3;

			// Example: on a 480-pixel-wide screen maxWidth is 160, so a 300-pixel photo is scaled
			// to width 160, while a 120-pixel photo is shown as is.
			if (propertyPhoto.getWidth() > maxWidth){
				Bitmap b = fileCacheStorage.scaleBitmapForWidth(propertyPhoto, maxWidth);
				imageView.setImageDrawable(new BitmapDrawable(b));
				Log.d(TAG, "Screen width is " + displayMetrics.widthPixels);
				Log.d(TAG, "Max allowed width for the image is " + maxWidth);
				Log.d(TAG, "Scaled bitmap width is " + b.getWidth() + " (should match max allowed width).");
			} else {
				imageView.setImageDrawable(new BitmapDrawable(propertyPhoto));
				Log.d(TAG, "Screen width is " + displayMetrics.widthPixels);
				Log.d(TAG, "Max allowed width for the image is " + maxWidth);
				Log.d(TAG, "Bitmap width is " + propertyPhoto.getWidth() + " (should be less than max allowed width).");
			}
		}

		final Button directions = (Button) findViewById(R.id.directions);
		directions.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The coordinates go into the URL through %s, so the doubles appear in Java's
				// default string form.
				directions.setEnabled(false);// Disable the button to avoid duplicating clicks while we load Google Maps 
				// Open google maps directions to the property
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s", lat, lon)));			
				GoogleAnalyticsUtil.trackEvent("property", "propertyOpenDirections", null, 0);
				startActivity(i);
			}
		});

		final ImageButton home = (ImageButton)findViewById(R.id.map_header_home_button);
		home.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish(); // Finish to go back to previous screen
			}
		});

		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(false);

		final List<com.google.android.maps.Overlay> mapOverlays = mapView.getOverlays();
		final View v = findViewById(R.id.map_on_tap_pin);

		ViewTreeObserver vto = v.getViewTreeObserver();
		// The panel has no size until layout has run, so the bitmap is built in this callback.
		// Bitmap.createBitmap needs a non-zero width and height.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {

				Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

				Log.d(TAG, "v " + v.getWidth());
				Canvas c = new Canvas(b);
				Log.d(TAG, "b " + b.getWidth());

				v.draw(c);
				//Converting the view to a drawable
				BitmapDrawable mapOverlayDrawable = new BitmapDrawable(b);
				Log.d(TAG, "d " + mapOverlayDrawable.getBitmap().getWidth());
				mapOverlayDrawable.setTargetDensity(c);

				PropertyItemizedOverlay itemizedoverlay = new PropertyItemizedOverlay(mapOverlayDrawable);

				OverlayItem overlayItem = new OverlayItem(centrePoint, summary, address);
				itemizedoverlay.addOverlay(overlayItem);
				mapOverlays.add(itemizedoverlay);

				//  Once we have drawn the onTap overlay we don't need this listener so we remove it 
				ViewTreeObserver obs = v.getViewTreeObserver();
				// Without this removal, every later layout pass would add another overlay holding
				// the same item.
				obs.removeGlobalOnLayoutListener(this);

			}
		});

		mapView.getController().setCenter(centrePoint);
		mapView.getController().setZoom(18);

	}

	/**
	 * Verify the received intent is one of ours.
	 *
	 */
	private void verifyIntent() {

		// Verify incoming intent
		Intent intent = getIntent();

		// Builds a new PropertyMapIntent from the received extras and data and lets
		// VerifiableIntent.verify compare the received intent against it.
		Log.d(TAG, "Extras: " + intent.getExtras() );

		// Check the received intent is one of ours.
		if (!VerifiableIntent.verify(intent, new PropertyMapIntent(this, PropertyMapIntent.getPropertyLat(intent), 
				PropertyMapIntent.getPropertyLon(intent), 
				PropertyMapIntent.getPropertyAddress(intent), 
				PropertyMapIntent.getPropertySummary(intent), 
				intent.getData()))) {

			Log.e(TAG, "Finish since intent couldn't be verified. Going back to previous activity");

			//No point going ahead if we can't validate the intent, so finish.
			finish();
		}
		// Also logged after a failed check, because finish() does not leave this method.
		Log.d(TAG, "Intent verified ok.");
	}

	static final class LatLonPoint extends GeoPoint {
		public LatLonPoint(double latitude, double longitude) {
			// Converts degrees to the integer microdegrees GeoPoint expects, so latitude 51.5
			// becomes 51500000. The cast drops any further decimals.
			super((int) (latitude * 1E6), (int) (longitude * 1E6));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtil.trackPageView("Map_View");
		((Button) findViewById(R.id.directions)).setEnabled(true);// Enable button in case it had been disabled
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public class PropertyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		/**
		 * populate() after each add makes the base class read the items through size() and
		 * createItem().
		 */
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		/**
		 * A single flag for the whole overlay, which works because onCreate adds only one item to
		 * it.
		 */
		private boolean showingDefaultMarker = true;
		private Drawable drawable;
		private BitmapDrawable onTapDrawable;

		public PropertyItemizedOverlay(Drawable defaultMarker) {
			// Anchors the marker's bottom centre on the point, so the rendered panel sits above
			// the property.
			super(boundCenterBottom(defaultMarker));
			drawable = defaultMarker;
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		protected boolean onTap(int index) {
			OverlayItem item = mOverlays.get(index);

			if (onTapDrawable == null) {
				// The pin drawable is loaded and bounded on the first tap and reused after that.
				onTapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.location__pin);
				boundCenterBottom(onTapDrawable);

			}
			setFocus(item);

			// Taps alternate: the first tap shows the pin, the second restores the rendered panel,
			// and so on.
			if (showingDefaultMarker) {
				item.setMarker(onTapDrawable);
				showingDefaultMarker = false;
			} else {
				item.setMarker(drawable);
				showingDefaultMarker = true;
			}

			// Returning true marks the tap as handled by this overlay.
			return true;
		}

	}
}
