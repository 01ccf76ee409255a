package com.talvevia.countrywide.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.veltenia.network.Response;
import com.talvevia.countrywide.activity.FrameworkActivity;
import com.talvevia.countrywide.domain.command.AutoCompleteLookUp;
import com.talvevia.countrywide.domain.command.Location;
import com.talvevia.countrywide.domain.response.AutoCompleteLookupResult;
import com.talvevia.countrywide.domain.response.GetPlaceNameResult;
import com.talvevia.countrywide.loader.AutoCompleteLoader;
import com.talvevia.countrywide.loader.GetPlaceNameLoader;
import com.talvevia.countrywide.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * Abstract Fragment which holds the common search controls
 */
public abstract class SearchFragment extends Fragment {

    /**
     * Taken from the runtime class, so log lines show the concrete subclass name rather than
     * SearchFragment.
     */
    private final String TAG = getClass().getSimpleName();

    protected static final int PROPERTY_SEARCH_FRAGMENT = 1;
    protected static final int AGENT_SEARCH_FRAGMENT = 2;
    private static final int MAX_RESULTS = 10;
    /**
     * Loader ids are keys in this fragment's LoaderManager, so each id in use there must be
     * distinct.
     */
    private static final int AUTOCOMPLETION_LOADER = 1;
    private static final int GET_PLACENAME_LOADER = 6;

    public static final String KEY_SEARCH_STRING = "ss";
    /**
     * Serves as both the drop-down threshold and the request trigger: with 3, typing "ab" sends
     * nothing and "abc" sends a lookup.
     */
    public static final int THRESHOLD = 3;

    protected Button buyButton, rentButton;
    protected ImageButton gpsButton;
    protected ImageButton clearButton;
    protected ProgressBar gpsSpinner;
    protected ArrayList<String> suggestions = new ArrayList<String>();
    protected ArrayAdapter<String> adapter;
    protected AutoCompleteTextView searchTextView;
    protected AutoCompletionLoaderCallbacks autoCompletionLoaderCallback;
    /**
     * Set when text is filled in from code or from a drop-down pick, and cleared by the next text
     * change, so lookups for that text are not shown.
     */
    private boolean suppressAutoSuggestion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Initialize the loader callback
        autoCompletionLoaderCallback = new AutoCompletionLoaderCallbacks();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // cancel any ongoing GetPlaceName request
        if (getActivity() != null) {
            ((FrameworkActivity) getActivity()).cancelPlaceNameLoader();
        }

        // Destroy the autocompletion loader connection if it's still around
        if (autoCompletionLoaderCallback != null) {
            // A result for a paused fragment is dropped here; the next qualifying text change
            // finds no loader and calls initLoader again.
            getLoaderManager().destroyLoader(autoCompletionLoaderCallback.getId());
        }

        // Make sure keyboard is hidden
        hideSoftKeyboard();

        // Make sure GPS loading icon is hidden
        hideGpsLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Buttons disabled via disableSearchButtons come back only if the box holds text; an empty
        // box leaves them as they are.
        enableSearchButtons();
    }

    /**
     * Compared with the activity's current view pager item; autocomplete results are shown only
     * when the two match.
     */
    protected abstract int getCurrentFragmentId();

    /**
     * Sets search string
     */
    protected void setSearchText(String search) {

        // While resumed it fills only an empty box, so typed text is never overwritten, and a null
        // search leaves the text unchanged. Order matters: setText runs textChecker, which clears
        // suppression and may start a lookup, so suppression has to be set after it.
        if (!isResumed() || searchTextView.length() == 0) {
            if (search != null) {
                searchTextView.setText(search);
                suppressAutoSuggest();
            }
        }
    }

    /**
     * Disables buy/rent buttons
     */
    protected void disableSearchButtons() {
        rentButton.setEnabled(false);
        buyButton.setEnabled(false);
    }

    /**
     * Enables buy/rent buttons
     */
    private void enableSearchButtons() {
        if (searchTextView.getText().length() > 0) {
            rentButton.setEnabled(true);
            buyButton.setEnabled(true);
        }
    }

    /**
     * Initializes layout
     */
    protected void initialize(final LinearLayout search, View.OnClickListener onClickListener) {
        // buyButton, rentButton, gpsButton, clearButton and searchTextView must already be
        // assigned, or the calls below throw.
        Log.d(TAG, "onCreateView");

        // Disable buy/rent buttons until text has been entered
        buyButton.setEnabled(false);
        rentButton.setEnabled(false);
        buyButton.setOnClickListener(onClickListener);
        rentButton.setOnClickListener(onClickListener);
        gpsButton.setOnClickListener(onClickListener);
        clearButton.setOnClickListener(onClickListener);
        searchTextView.setThreshold(THRESHOLD);
        searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Highlight the search box while it has focus
                if (hasFocus) {
                    search.setBackgroundResource(ResourceUtil.getDrawableResourceId(getActivity(), "common__search_box_focus"));
                } else {
                    search.setBackgroundResource(ResourceUtil.getDrawableResourceId(getActivity(), "common__search_box"));
                }
            }
        });

        // Assign the listener class as a TextWatcher to the search box
        searchTextView.addTextChangedListener(textChecker);

        // Initialize the adapter
        adapter = new ArrayAdapter<String>(getActivity(), ResourceUtil.getLayoutResourceId(getActivity(), "autocomplete_item_layout"), suggestions);
        adapter.setNotifyOnChange(true);
        searchTextView.setAdapter(adapter);
        searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "Drop down option selected");
                // Keeps a lookup result for the chosen text from reopening the drop-down; the next
                // edit lifts the suppression.
                suppressAutoSuggest();
            }
        });

        // request focus on the search text view
        searchTextView.requestFocus();
    }

    // Watches the text entered in the search box, toggles the buy/rent buttons and,
    // once the threshold is reached, starts the autocompletion loader to retrieve potential matches.
    final TextWatcher textChecker = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every change, so the buttons follow the text: enabled when non-empty, disabled
        // when cleared.
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Check if the buy/rent buttons need to be activated
            if (s.length() > 0) {
                Log.d(TAG, "Buttons enabled");
                buyButton.setEnabled(true);
                rentButton.setEnabled(true);
            }
            else {
                Log.d(TAG, "Buttons disabled");
                buyButton.setEnabled(false);
                rentButton.setEnabled(false);
            }
        }

        public void afterTextChanged(Editable s) {
            Log.d(TAG, "afterTextChanged: text now " + s);

            // If the drop down has been suppressed, but the user has since decided they still want to search
            // i.e. adding or removing more characters from the search string,
            // enable auto suggestion again
            Log.d(TAG, "Suppression of Auto Suggest: " + suppressAutoSuggestion);
            // Undoes suppressAutoSuggest by attaching the adapter again and restoring the
            // drop-down height.
            if (suppressAutoSuggestion) {
                Log.d(TAG, "Stopping suppression of Auto Suggest");
                suppressAutoSuggestion = false;
                searchTextView.setAdapter(adapter);
                searchTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Once the threshold is reached, start or restart the autocompletion loader
            if (THRESHOLD-1 < s.length()) {

                // Retrieve the body of the text and send it with the request to the loader
                Bundle bundle = new Bundle();
                bundle.putString(KEY_SEARCH_STRING, s.toString());

                LoaderManager lm = getLoaderManager();
                // initLoader on an existing id would keep its old arguments, so restartLoader is
                // used to replace a running query with the current text.
                Loader<Response<AutoCompleteLookupResult>> loader = lm.getLoader(autoCompletionLoaderCallback.getId());

                // Call the loader (AutoCompleteLoader)
                if (loader == null) {
                    lm.initLoader(autoCompletionLoaderCallback.getId(), bundle, autoCompletionLoaderCallback);
                }
                else {
                    lm.restartLoader(autoCompletionLoaderCallback.getId(), bundle, autoCompletionLoaderCallback);
                }
            }
        }
    };

    /**
     * Stops auto suggestions popping up.
     */
    protected void suppressAutoSuggest() {
        // Set first, and even before the view exists, so onLoadFinished drops late results.
        suppressAutoSuggestion = true;

        if (searchTextView != null) {
            // With no adapter and a zero drop-down height, nothing can pop up until
            // afterTextChanged restores both.
            searchTextView.setAdapter(null);
            searchTextView.setDropDownHeight(0);
        }
    }

    /**
     * Updates search string with auto suggestions.
     */
    public void updateAdapter(String[] s) {
        Log.d(TAG, "Updating adapter");
        // s must not be null. An empty array clears the list but still calls showDropDown.
        suggestions.clear();

        for (String st : s) {
            Log.d(TAG, "Updating adapter: adding value " + st);
            suggestions.add(st);
        }

        // Also replaces the field, so afterTextChanged re-attaches this adapter when suppression
        // ends.
        adapter = new ArrayAdapter<String>(getActivity(), ResourceUtil.getLayoutResourceId(getActivity(), "autocomplete_item_layout"), suggestions);
        searchTextView.setAdapter(adapter);
        searchTextView.showDropDown();
    }

    private class AutoCompletionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Response<AutoCompleteLookupResult>> {
        private final String TAG = "." + getClass().getSimpleName();
        /**
         * Bound to the Looper of the thread that creates it; this object is built in onCreate.
         */
        private Handler handler = new Handler();

        public int getId() {
            return AUTOCOMPLETION_LOADER;
        }

        @Override
        public Loader<Response<AutoCompleteLookupResult>> onCreateLoader(int id, Bundle bundle) {

            // Retrieve the search string
            String searchString = bundle.getString(KEY_SEARCH_STRING);
            Log.d(TAG, "Searching for string " + searchString);

            // Set max number of results
            return new AutoCompleteLoader(getActivity(), new AutoCompleteLookUp(searchString, MAX_RESULTS));
        }

        @Override
        public void onLoadFinished(Loader<Response<AutoCompleteLookupResult>> loader,
                Response<AutoCompleteLookupResult> result) {
            // Update the UI by posting the result handling to the handler
            final Response<AutoCompleteLookupResult> finalresult = result;
            // The UI update runs as a later message, after onLoadFinished has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalresult != null && finalresult.getResponseBody() != null) {
                        Log.d(TAG, "onLoadFinished with result " + finalresult.getResponseBody().toString());
                        Log.d(TAG, "Suppress auto suggestion: " + suppressAutoSuggestion);
                        Log.d(TAG, "getCurrentFragmentId() returns: " + getCurrentFragmentId());

                        // Don't update the auto complete adapter/list if the user has selected an auto complete option
                        // Also ensure that the current fragment visible in the view pager is this fragment
                        if (!suppressAutoSuggestion &&
                                getActivity() != null &&
                                ((FrameworkActivity) getActivity()).getCurrentViewPagerItem() == getCurrentFragmentId())
                        {
                            // Reached only when suppression is off, the activity is present and
                            // this fragment is the current view pager page.
                            updateAdapter(finalresult.getResponseBody().getAutoCompleteLookUpResult());
                        }
                        else {
                            // Results for a page that isn't showing, or for text that was picked,
                            // are discarded and further pop-ups are blocked.
                            suppressAutoSuggest();
                        }
                    }
                    else {
                        // A null result or body only logs; the drop-down keeps its previous
                        // entries.
                        Log.e(TAG, "Null result from AutoCompleteLookUp");
                        if (finalresult != null) {
                            Log.d(TAG, "HTTP response code was: " + finalresult.getHttpStatusCode() + ", error message was: " + finalresult.getErrorMessage());
                        }
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<Response<AutoCompleteLookupResult>> loader) {
            Log.d(TAG, "onLoaderReset");
        }
    }

    /**
     * Non-static, so it reads and updates this fragment's views; its id comes from
     * GET_PLACENAME_LOADER.
     */
    public class GetPlaceNameLoaderCallback implements LoaderManager.LoaderCallbacks<Response<GetPlaceNameResult>> {
        private final String TAG = getClass().getSimpleName();


        public int getId() {
            return GET_PLACENAME_LOADER;
        }

        @Override
        public Loader<Response<GetPlaceNameResult>> onCreateLoader(int id, Bundle bundle) {

            // Retrieve the parameters for the request
            double lat = bundle.getDouble("lat");
            // The bundle must not be null; a missing "lat" or "lon" is read as 0.0.
            double lon = bundle.getDouble("lon");

            // Create the location and execute the getplacename request
            return new GetPlaceNameLoader(getActivity(), new Location(lat, lon));
        }

        @Override
        public void onLoadFinished(Loader<Response<GetPlaceNameResult>> loader,
                Response<GetPlaceNameResult> result) {
            Log.d(TAG, "onLoadFinished with result: " + result);

            // Revert back to showing GPS button
            Log.d(TAG, "Going back to showing GPS button");
            // Done before the checks, so the spinner is hidden whatever the outcome.
            hideGpsLoading();

            // Reverse geocoding request completed
            if (result != null // The call was successful
                    && result.getHttpStatusCode() == 200
                    ) {

                // Update the search string, as long as the response is not null
                if (result.getResponseBody() != null && searchTextView != null) {

                    // Reverse geocoding was successful, and we received back a place name
                    Log.d(TAG, "response.getResponseBody() != null -> " + (result.getResponseBody() != null));
                    Log.d(TAG, "response.getResponseBody() -> " + String.valueOf(result.getResponseBody()));
                    // setText runs textChecker, so a name of three or more characters starts a
                    // lookup and the buy/rent buttons are enabled.
                    searchTextView.setText(result.getResponseBody().toString());

                }
                else if (result.getResponseBody() == null && getActivity() != null) {
                    // The call was successful, but we received back no location
                    // i.e. the coordinates weren't in the server searchable DB

                    Log.d(TAG, "Null returned from LoaderCallback, meaning the coordinates were not in the server DB");

                    // Show a toast - ideally this should pop up immediately
                    Toast.makeText(getActivity(),
                            ResourceUtil.getStringResourceId(getActivity(), "locationServiceNotRecognized"),
                            Toast.LENGTH_SHORT).show();
                }

                else {
                    // Unable to update frontend, after successful GetPlaceName load result returned.
                    Log.w(TAG, "Unable to update front end, after successful getPlaceName load response returned " + String.valueOf(result.getResponseBody()));
                }
            }

            // Reverse geocoding returned an error
            else if (getActivity() != null) {
                // Reached when result is null or its status is anything but 200, including other
                // 2xx codes.
                Log.d(TAG, "Response type returned from LoaderCallback, meaning an error from our GPS request");

                if (result != null) {
                    Log.e(TAG, "ERROR: HTTP " + result.getHttpStatusCode() +", " + result.getErrorMessage());
                }

                // Show a toast - ideally this should pop up immediately
                Toast.makeText(getActivity(),
                        ResourceUtil.getString(getActivity(), "serviceNotAvailableTitle")
                        + ". "
                        + ResourceUtil.getString(getActivity(), "serviceNotAvailable"),
                        Toast.LENGTH_SHORT).show();
            }
            else {
                // With no activity, a failure is only logged.
                Log.e(TAG, "Update not responded to; getActivity was null. Response was " + result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Response<GetPlaceNameResult>> loader) {
            Log.d(TAG, "onLoaderReset");
        }
    }

    /*
     * Shows GPS loading spinner in place of the GPS icon
     */
    protected void showGpsLoading() {
        gpsSpinner.setVisibility(View.VISIBLE);
        // Removes the icon so only the spinner shows in the button's place.
        gpsButton.setImageDrawable(null);
    }

    /*
     * Hides GPS loading spinner and restores the GPS icon
     */
    protected void hideGpsLoading() {
        gpsSpinner.setVisibility(View.GONE);
        // Called from onPause and onLoadFinished; getActivity() may be null at those points.
        gpsButton.setImageResource(ResourceUtil.getDrawableResourceId(getActivity(), "gps_icon"));
    }

    protected void hideSoftKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // searchTextView must be set, and the keyboard is hidden only while an activity is
            // attached.
            imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
        }
    }
}
