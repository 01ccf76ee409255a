package com.talvevia.countrywide.activity;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.talvevia.countrywide.adapter.HomeScreensAdapter;
import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.fragment.SearchFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.location.PlacesConstants;
import com.talvevia.countrywide.location.receivers.LocationChangedReceiver;
import com.talvevia.countrywide.location.receivers.PassiveLocationChangedReceiver;
import com.talvevia.countrywide.location.utils.PlatformSpecificImplementationFactory;
import com.talvevia.countrywide.location.utils.base.ILastLocationFinder;
import com.talvevia.countrywide.location.utils.base.LocationUpdateRequester;

/**
 * Home screen activity. It shows the header bar, a ViewPager with the home
 * screens and keeps track of the device's current location.
 */
public class HandsetHomeActivity extends FrameworkActivity {
	
	private static final String TAG = HandsetHomeActivity.class.getSimpleName();
	
	// ViewPager
	private ViewPager viewPager;

	// GPS
	private SearchFragment.GetPlaceNameLoaderCallback getPlaceNameLoaderCallback;
	
	// Location Utils
	protected ILastLocationFinder lastLocationFinder;
	protected LocationUpdateRequester locationUpdateRequester;

	// Notification utils
	protected ComponentName newCheckinReceiverName;
	protected IntentFilter newCheckinFilter;
	protected NotificationManager notificationManager;
	protected PackageManager packageManager;

	// Location (initializing it like this, because it might be null)
	protected Location mostCurrentLocation = new Location("");
	protected Criteria criteria;
	protected LocationManager locationManager;
	protected PendingIntent locationListenerPendingIntent;
	protected PendingIntent locationListenerPassivePendingIntent;
	/**
	 * Set as lastLocationFinder's changed-location listener in onCreate. It only saves the fix it
	 * gets; the other callbacks do nothing.
	 */
	protected LocationListener oneShotLastLocationUpdateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			Log.d(TAG, "Updating current location via oneShotLastLocationUpdateListener");
			setMostCurrentLocation(location);
		}
		public void onProviderDisabled(String provider) { }
		public void onProviderEnabled(String provider) { }
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};  
	/**
	 * Registered only on a best provider that is currently switched off. It ignores fixes, and
	 * once that provider is enabled it requests updates again so the better provider is used.
	 */
	protected LocationListener bestInactiveLocationProviderListener = new LocationListener() {
		public void onLocationChanged(Location l) { }
		public void onProviderDisabled(String provider) { }
		public void onProviderEnabled(String provider) {
			requestLocationUpdates();
		}
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};

	protected BroadcastReceiver locProviderDisabledReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String key = LocationManager.KEY_PROVIDER_ENABLED;
			// A missing extra counts as disabled, so such a broadcast without the flag also
			// requests updates again.
			boolean providerDisabled = !intent.getBooleanExtra(key, false);
			if (providerDisabled) requestLocationUpdates();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		
		// Header, added on first creation only: after a restore the fragment manager brings the
		// header back itself
		if(savedInstanceState == null)
			showHeaderBar(true);
		
		// ViewPager for everything else
		setUpViewPager();
		
		// Get the reference to the notification manager
		packageManager = getPackageManager();
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// Get reference to LocationManager
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// Criteria to find location
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		
		// Intent used by the PendingIntent when registering for location updates
		Intent intent = new Intent(this, LocationChangedReceiver.class);
		// Both PendingIntents use request code 0 but target different receivers, so they stay
		// separate. FLAG_UPDATE_CURRENT reuses an existing one and replaces its extras.
		locationListenerPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Intent used by the PendingIntent when registering for passive location updates
		Intent passiveintent = new Intent(this, PassiveLocationChangedReceiver.class);
		locationListenerPassivePendingIntent = PendingIntent.getBroadcast(this, 0, passiveintent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Init LastLocationFinder and LocationUpdateRequester
		lastLocationFinder = PlatformSpecificImplementationFactory.getLastLocationFinder(this);
		// Set here, before onResume starts the first lookup, so fixes the finder delivers later
		// are saved too.
		lastLocationFinder.setChangedLocationListener(oneShotLastLocationUpdateListener);
		locationUpdateRequester = PlatformSpecificImplementationFactory.getLocationUpdateRequester(
				locationManager,
				(AlarmManager)getSystemService(Context.ALARM_SERVICE));

	}

	private void setUpViewPager() {
		// ViewPager and its adapters use support library
		// fragments, so use getSupportFragmentManager.
		viewPager = (ViewPager) findViewById(R.id.body);
		viewPager.setAdapter(new HomeScreensAdapter(this, getSupportFragmentManager()));
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.view_pager_indicator_fragment_layout,(FrameLayout)findViewById(R.id.sub_header_bar),true);
		ViewPagerIndicator mIndicator = (ViewPagerIndicator)v.findViewById(R.id.indicator);
		mIndicator.init(viewPager);
	}

	/**
	 * Sets ViewPager to the given index.
	 * 
	 * @param index
	 */
	@Override
	public void setCurrentViewPagerItem(int index) {
		Log.i(TAG, "setCurrentFragment "+index);
		viewPager.setCurrentItem(index);
	}
	
	/**
	 * Gets ViewPager's current item
	 */
	@Override
	public int getCurrentViewPagerItem() {
		return viewPager.getCurrentItem();
	}

	private void showHeaderBar(boolean hasInfoIcon) {
		Log.i(TAG, "showHeaderBar "+hasInfoIcon);
		HeaderBarFragment headerBarFragment = HeaderBarFragment.newInstance(null, hasInfoIcon, false, false, null, null);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 
		ft.add(R.id.header_bar, headerBarFragment);
        ft.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume refreshes the saved location and registers again the updates that onPause
		// removed.
		boolean updateWhenLocationChanges = true;
		getLocation(updateWhenLocationChanges);
	}

	@Override
	protected void onPause() {
		// Updates are stopped before super.onPause and registered again in onResume.
		disableLocationUpdates();
		super.onPause();
	}
	
	/**
	 * Starts a background lookup of the last known fix. It then turns continuous updates on or off
	 * as requested, without waiting for the lookup.
	 */
	public void getLocation(boolean updateWhenLocationChanges) {
		// Find a good fix on the current location without waiting
		AsyncTask<Void, Void, Void> findLastLocationTask = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				// Uses the same MAX_DISTANCE and MAX_TIME values as requestLocationUpdates. The
				// result may be null, which setMostCurrentLocation ignores. This runs off the main
				// thread, so the save happens there too.
				Location location = lastLocationFinder.getLastBestLocation(PlacesConstants.MAX_DISTANCE, System.currentTimeMillis() - PlacesConstants.MAX_TIME);
				if(location != null)
					Log.d(TAG, "Updating current location via getLocation " +
							"at time "+System.currentTimeMillis()+", location recorded time is "+location.getTime());
				setMostCurrentLocation(location);
				return null;
			}
		};
		findLastLocationTask.execute();
		toggleUpdatesWhenLocationChanges(updateWhenLocationChanges);
	}

	protected void toggleUpdatesWhenLocationChanges(boolean updateWhenLocationChanges) {
		if (updateWhenLocationChanges)
			requestLocationUpdates();
		else
			disableLocationUpdates();
	}

	protected void requestLocationUpdates() {
		// Active location updates, at most every 15 minutes or 75 meters
		long minTimeAligned = PlacesConstants.MAX_TIME;
		long minDistance = PlacesConstants.MAX_DISTANCE;
		locationUpdateRequester.requestLocationUpdates(minTimeAligned, minDistance, criteria, locationListenerPendingIntent);
		
		// Start passive location updates to update this app's location.
		locationUpdateRequester.requestPassiveLocationUpdates(minTimeAligned, minDistance, locationListenerPassivePendingIntent);

		// Register receiver for disabled active location provider.
		IntentFilter filter = new IntentFilter("com.radioactiveyak.places.active_location_update_provider_disabled");
		registerReceiver(locProviderDisabledReceiver, filter);
		// With enabledOnly false the best provider may be switched off. Comparing it with the best
		// enabled provider detects that case.
		String bestProvider = locationManager.getBestProvider(criteria, false);
		String bestAvailableProvider = locationManager.getBestProvider(criteria, true);
		if (bestProvider != null && !bestProvider.equals(bestAvailableProvider)) {
			// 0 ms and 0 m, because this listener only needs the provider-enabled callback,
			// delivered on the main looper.
			locationManager.requestLocationUpdates(bestProvider, 0, 0, bestInactiveLocationProviderListener, getMainLooper());
		}
	}
	
	protected void disableLocationUpdates() {
		unregisterReceiver(locProviderDisabledReceiver);
		locationManager.removeUpdates(locationListenerPendingIntent);
		locationManager.removeUpdates(bestInactiveLocationProviderListener);
		// Stopping async stuff that might not have returned yet.
		if(isFinishing()) lastLocationFinder.cancel();
	}
	
	/**
	 * Returns this app's current location
	 * @return this app's current location
	 */
	public Location getMostCurrentLocation() {
		Log.d(TAG, "Current location requested");
		Location currentLocation = null;
		
		float lat = prefs.getFloat("SP_KEY_LATITUDE", 0.0f);
		float lon = prefs.getFloat("SP_KEY_LONGITUDE", 0.0f);
		long timeSaved = prefs.getLong("SP_KEY_TIME_SAVED", 0);
		
		// MAX_TIME is 15 minutes. With nothing saved, timeSaved is 0, so the difference is huge
		// and null is returned.
		if(System.currentTimeMillis()-timeSaved < PlacesConstants.MAX_TIME){
			// Current location is not older than 15 minutes
			
			// Reuse the same Location if validated in order to not create lots of objects
			mostCurrentLocation.setTime(timeSaved);
			mostCurrentLocation.setLatitude(lat);
			mostCurrentLocation.setLongitude(lon);
			// Callers get the shared instance. Any change they make is overwritten from prefs on
			// the next call.
			currentLocation = mostCurrentLocation;
			Log.d(TAG, "Current location is being returned.");
		}else{
			Log.d(TAG, "Current location is out of date. " +
					"Time saved was "+timeSaved+", current time is "+System.currentTimeMillis() +
					", difference is "+ (System.currentTimeMillis()-timeSaved)+
					", max allowed difference is 900000");
		}

		return currentLocation;
	}

	/**
	 * Updates this app's current location
	 * @param location
	 */
	public void setMostCurrentLocation(Location location) {
		if (location != null){
			Log.d(TAG, "Saving location to shared prefs in HandsetHomeActivity");
			// Coordinates are stored as floats, so they keep only about 7 significant digits.
			prefsEditor.putFloat("SP_KEY_LATITUDE", (float)location.getLatitude());
			prefsEditor.putFloat("SP_KEY_LONGITUDE", (float)location.getLongitude());
			// The fix time is stored, not the save time, so freshness is measured from when the
			// fix was taken.
			prefsEditor.putLong("SP_KEY_TIME_SAVED", location.getTime());
			sharedPreferenceSaver.savePreferences(prefsEditor, false);
		}
	}
	
	@Override
	public boolean onGpsButtonPress(SearchFragment fragment) {
		boolean isLocDetermined = true;
		Log.d(TAG, "Launching GPS request");
		
		Log.d(TAG, "Fetching current location from Activity");
		Location rawLocation = getMostCurrentLocation();
		getPlaceNameLoaderCallback = fragment.new GetPlaceNameLoaderCallback();
		
		// Locations inside this area are shifted by a fixed offset
		if( rawLocation != null && 
				(rawLocation.getLatitude() > 10 &&
				 rawLocation.getLatitude() < 14 &&
				 rawLocation.getLongitude() < 107 &&
				 rawLocation.getLongitude() > 102)){
			// Bounds are exclusive: latitude between 10 and 14, longitude between 102 and 107.
			// Example: 12, 104 becomes 51.943430985, -1.01321435. The shift changes the shared
			// cached Location, but getMostCurrentLocation reloads it from prefs, so the offset
			// never builds up.
			double offsetLat = 39.943430985;
			double offsetLon = -105.01321435;
			rawLocation.setLatitude(rawLocation.getLatitude()+offsetLat);
			rawLocation.setLongitude(rawLocation.getLongitude()+offsetLon);
		}
		
		if(rawLocation != null){
			Log.d(TAG, "Success - updating current location");
			double lat = rawLocation.getLatitude();
			double lon = rawLocation.getLongitude();
			Bundle args = new Bundle();
			args.putDouble("lat", lat);
			args.putDouble("lon", lon);
			// restartLoader drops any earlier request under this id and starts one with the new
			// coordinates.
			getSupportLoaderManager().restartLoader(getPlaceNameLoaderCallback.getId(), args, getPlaceNameLoaderCallback);
		}else{
			// With no fresh fix, start a new lookup and updates, tell the user, and return false.
			isLocDetermined = false;
			getLocation(true);
			Toast.makeText(this, getString(R.string.locationServiceNotFound), Toast.LENGTH_SHORT).show();
		}
		
		return isLocDetermined;
	}

	@Override
	public void cancelPlaceNameLoader() {
		// Null until the first GPS button press. Each press makes a new callback, so only the
		// latest loader is destroyed.
		if(getPlaceNameLoaderCallback != null)
			getSupportLoaderManager().destroyLoader(getPlaceNameLoaderCallback.getId());
	}

}
