/*
 * Builds a header bar whose title, logo, back button and info, share and filter buttons are set up
 * from an argument bundle that newInstance writes and onCreate reads once. onCreateView inflates
 * the layout and finds every view by resource name through ResourceUtil. It then wires the click
 * handlers and applies the stored flags through the same public show and hide methods that other
 * code can call later. The back button finishes the host activity, info and filter hand off to the
 * application's navigator, and share opens a system chooser whose text ends with the property id.
 * Two vertical separator bars are sized to the header background's height and shown or hidden
 * along with the right-hand buttons.
 */
package com.talvevia.countrywide.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.utils.ResourceUtil;

public class HeaderBarFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = HeaderBarFragment.class.getSimpleName();
    private static final String KEY_TITLE = "title";
    private static final String KEY_SHOW_INFO_BUTTON = "infoShow";
    private static final String KEY_SHOW_SHARE_BUTTON = "shareShow";
    private static final String KEY_SHOW_FILTER_BUTTON = "filterShow";
    private static final String KEY_PROPERTY_ID = "pid";
	private static final String KEY_SEARCH_TYPE = "KEY_SEARCH_TYPE";

    /**
     * These defaults hold only when the fragment has no arguments. When arguments exist, each flag
     * comes from the bundle, and a missing key reads as false, so the info button then starts
     * hidden.
     */
    private boolean showInfoButton = true;
    private boolean showShareButton = false;
    private boolean showFilterButton = false;
    private ImageView vbar1;
    private ImageView vbar2;
    /**
     * The filter button passes this search type to the navigator; it is -1 when the arguments
     * carry none.
     */
    private int searchType;
    // UI elements
    private ImageView homeLogo;
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton infoButton;
    private ImageButton shareButton;
    private ImageButton filterButton;
    
    // data
    private String titleString;
    /**
     * The share text uses this property id; it stays -1 when no id was supplied, because
     * newInstance skips the key for a null pid.
     */
    private int propertyId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The values are read here so they sit in fields before the view is built. newInstance
        // always writes the title and the three flags, but writes the two ints only when they are
        // non-null, hence the -1 defaults.
        Bundle arguments = getArguments();
        if (arguments != null) {
            titleString = arguments.getString(KEY_TITLE);
            showInfoButton = arguments.getBoolean(KEY_SHOW_INFO_BUTTON);
            showShareButton = arguments.getBoolean(KEY_SHOW_SHARE_BUTTON);
            showFilterButton = arguments.getBoolean(KEY_SHOW_FILTER_BUTTON);
            propertyId = arguments.getInt(KEY_PROPERTY_ID, -1);
            searchType = arguments.getInt(KEY_SEARCH_TYPE, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name at run time. The view is inflated without a
        // parent, so no container shapes the root's layout params.
        View view = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(),"header_fragment_layout"), null);

        homeLogo = (ImageView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"home_logo"));

        backButton = (ImageButton) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"back_button"));
        // The fragment itself handles the back click; onClick matches the clicked view's id to
        // decide what to do.
        backButton.setOnClickListener(this);
        
        vbar1 = (ImageView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"vbar1"));
        vbar2 = (ImageView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"vbar2"));
        
        infoButton = (ImageButton) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"infoscreen_button"));
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"starting info screen");
                // The navigator is reached through the application object, so the host application
                // must be a FrameworkApplication or this cast fails when the button is clicked.
                FrameworkApplication app = (FrameworkApplication) getActivity().getApplicationContext();
                app.getNavigator().onInfo(getActivity());
            }
        });

        // The title picks the header mode. A null or empty title shows the logo with no back
        // button, and a single space hides both to give a blank header. Any other text shows the
        // back button instead of the logo; for example "Details" hides the logo and shows back.
        // homeLogo and backButton are already assigned at this point, so the helpers act on them.
        if(titleString != null && titleString.length() !=0){
            if(titleString.equals(" ")){
                hideHomeLogo();
                hideBackButton();
            }else{
                hideHomeLogo();
                showBackButton();
            }
        }else{
            showHomeLogo();
            hideBackButton();
        }

        shareButton = (ImageButton) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"share_button"));
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled so repeated taps do not open several choosers, and
                // onResume enables it again when the fragment returns.
                shareButton.setEnabled(false);
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text ends with propertyId, so it ends in -1 when no id was passed.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.homes-portal.example/rent/property/androidapp/-ref-" + propertyId);
                startActivity(Intent.createChooser(sharingIntent, ResourceUtil.getString(getActivity(),"shareTitle")));
            }
        });
        
        filterButton = (ImageButton) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"filter_button"));
        filterButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		FrameworkApplication app = (FrameworkApplication) getActivity().getApplicationContext();
        		// searchType is forwarded exactly as read from the arguments, which is -1 if none
        		// was given.
        		app.getNavigator().onFilter(getActivity(), searchType);
        	}
		});

        titleText = (TextView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"talvevia_text"));

        // A null title is ignored here, which leaves whatever text the layout defines.
        setTitleString(titleString);

        // The visibility helpers run only after all buttons are found, because each helper skips a
        // view field that is still null.
        if(!showInfoButton){
            hideInfoButton();
        }else{
            showInfoButton();
        }

        if (!showShareButton) {
            hideShareButton();
        } else {
            showShareButton();
        }

        // The filter helpers also set separator visibility, so the call below must come last to
        // settle the separators from all three flags. For example, with info shown and filter
        // hidden, hideFilterButton hides the bars, then showSeparator(true) shows them again.
        if(!showFilterButton){
            hideFilterButton();
        }else{
            showFilterButton();
        }
        
        showSeparator(showInfoButton || showShareButton || showFilterButton);
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This enables the share button again after its click handler disabled it. It relies on
        // onCreateView having set shareButton.
        shareButton.setEnabled(true);
    }
    
    /**
     * Both bars are first set to the height of the header background drawable, then shown or
     * hidden. Nothing happens if either bar is absent from the layout.
     */
    private void showSeparator(Boolean show) {
    	if(vbar1 != null && vbar2 !=null){
	    	vbar1.getLayoutParams().height = getToolBarHeight();
	    	vbar2.getLayoutParams().height = getToolBarHeight();
	    	
	    	if (show) {
	            vbar1.setVisibility(View.VISIBLE);
	            vbar2.setVisibility(View.VISIBLE);
	        } else {
	            vbar1.setVisibility(View.GONE);
	            vbar2.setVisibility(View.GONE);
	        }
    	}
    }
    
    /**
     * Returns the intrinsic pixel height of the header background drawable, so the separators
     * match the header artwork.
     */
    private int getToolBarHeight() {
    	DisplayMetrics dm = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    	Drawable d = ResourceUtil.getDrawable(getActivity(),"common__header_background");
        return d.getIntrinsicHeight();
    }

    public void hideHomeLogo(){
        if(homeLogo != null){
            homeLogo.setVisibility(View.GONE);
        }
    }

    public void showHomeLogo(){
        if(homeLogo != null){
            homeLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the other setters this has no null check, so it must only be called after
     * onCreateView.
     */
    public void setTitlePadding(int left, int top, int right, int bottom){
        titleText.setPadding(left, top, right, bottom);
    }

    public void hideBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    public void showBackButton(){
        if(backButton != null){
            backButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideInfoButton() {
        if (infoButton != null) {
            infoButton.setVisibility(View.GONE);
        }
    }

    public void showInfoButton(){
        if(infoButton != null){
            infoButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideShareButton(){
        if(shareButton != null){
            shareButton.setVisibility(View.GONE);
        }
    }

    public void showShareButton() {
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The separators are hidden even when the filter view is missing, whatever the info and share
     * buttons show.
     */
    public void hideFilterButton() {
        if (filterButton != null) {
            filterButton.setVisibility(View.GONE);
        }
        
        showSeparator(false);
    }

    /**
     * The separators are shown only if the filter button view exists.
     */
    public void showFilterButton() {
        if (filterButton != null) {
            filterButton.setVisibility(View.VISIBLE);
            showSeparator(true);
        }
    }

    /**
     * A null title is ignored. A call made before onCreateView is dropped because titleText is
     * still null, and titleString is not updated.
     */
    public void setTitleString(String newTitle) {
        if (newTitle != null) {
            if (titleText != null) {
                titleText.setText(newTitle);
            }
        }
    }

    /**
     * pid and searchId are boxed so callers can pass null to leave the key out, in which case
     * onCreate reads -1 for them.
     */
    public static HeaderBarFragment newInstance(String titleString, boolean showinfoButton, boolean showShare, boolean showFilter, Integer pid, Integer searchId) {
    	
        HeaderBarFragment newFrag = new HeaderBarFragment();
        Bundle args = new Bundle();

        args.putString(KEY_TITLE, titleString);
        args.putBoolean(KEY_SHOW_INFO_BUTTON, showinfoButton);
        args.putBoolean(KEY_SHOW_SHARE_BUTTON, showShare);
        args.putBoolean(KEY_SHOW_FILTER_BUTTON, showFilter);
        
        if(searchId!=null) {
        	args.putInt(KEY_SEARCH_TYPE, searchId);
        }

        if(pid!=null){
            args.putInt(KEY_PROPERTY_ID, pid);
        }

        newFrag.setArguments(args);
        return newFrag;
    }

    @Override
    public void onClick(View v) {
        // The back button's id is looked up by name and compared with the clicked view, so only
        // that button reacts. finish is skipped when the fragment has no activity.
        if (ResourceUtil.getViewResourceId(getActivity(),"back_button") == v.getId()) {
            Activity parentActivity = getActivity();
            if (parentActivity != null) {
                parentActivity.finish();
            }
        }
    }
}
