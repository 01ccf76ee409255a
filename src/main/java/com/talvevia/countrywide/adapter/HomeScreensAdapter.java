package com.talvevia.countrywide.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talvevia.countrywide.activity.ViewPagerIndicator;
import com.talvevia.countrywide.fragment.AgentSearchFragment;
import com.talvevia.countrywide.fragment.FavoriteListFragment;
import com.talvevia.countrywide.fragment.PropertySearchFragment;
import com.talvevia.countrywide.handset.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Adapter for ViewPager for 3 first screens of the app
 */
public class HomeScreensAdapter extends FragmentPagerAdapter implements ViewPagerIndicator.PageInfoProvider {

    //- DATA MEMBERS ----------------------------------------------//
    private Class<?>[] classes = {FavoriteListFragment.class, PropertySearchFragment.class,
        AgentSearchFragment.class};

    /**
     * Title resources, index-aligned with classes.
     */
    private int[] names = {R.string.tabFavorites, R.string.tabProperty, R.string.tabBranches};
    private Context context;


    /**
     * Instances the pager shows, kept for getFragment. An entry may be reclaimed once nothing else
     * holds its fragment.
     */
    private final HashMap<Integer, SoftReference<Fragment>> fragments = new HashMap<Integer,
        SoftReference<Fragment>>();

    //- CONSTRUCTION ----------------------------------------------//
    public HomeScreensAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Relies on index 1 of classes being PropertySearchFragment, or the cast fails.
     */
    public void onPaging(int position) {
        if (position == 1) {
            //When paged onto the PropertySearchFragment, notify it
            PropertySearchFragment propertyFragment = (PropertySearchFragment) this.getFragment(1);
            propertyFragment.onPage();
        }

    }

    //- PUBLIC METHODS --------------------------------------------//

    @Override
    public int getCount() {
        return classes.length;
    }

    /**
    * Index to name conversion since we have to return a String for the page title
    */
    @Override
    public String getTitle(int pos) {
        // pos must lie within 0..2 to match names.
        return this.context.getString(names[pos]);
    }

    /**
     * Returns the cached fragment for the position, creating a new one if there is none
     */
    public Fragment getFragment(int position) {
        SoftReference<Fragment> fragment = fragments.get(position);
        // With no live cached instance, getItem builds a new fragment and replaces the cache
        // entry.
        return (fragment == null || fragment.get() == null) ? getItem(position) : fragment.get();
    }

    /**
     * Keeps the fragment the pager shows, also the one the fragment manager restores after the
     * activity is recreated, which the pager reuses without calling getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, new SoftReference<Fragment>(f));
        return f;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        try {
            // Needs a public no-argument constructor. On failure the stack trace is printed and
            // null is returned.
            f = (Fragment) classes[position].newInstance();
            fragments.put(position, new SoftReference<Fragment>(f));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return f;
    }

}
