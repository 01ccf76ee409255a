/*
 * Builds an intent that opens AbstractListActivity with an int list type and an int search type,
 * and reads both back on the receiving side.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;

import com.talvevia.countrywide.activity.AbstractListActivity;

/**
 * Intent to call AbstractListActivity
 */
public class ListIntent extends VerifiableIntent {

    // Keys used for extras
    private static final String LIST_TYPE_KEY = "LIST_TYPE_KEY";
    private static final String SEARCH_TYPE_KEY = "SEARCH_TYPE_KEY";

    public ListIntent(Context packageContext, int listType, int searchType) {
        super(packageContext, AbstractListActivity.class);
        putExtra(LIST_TYPE_KEY, listType);
        putExtra(SEARCH_TYPE_KEY, searchType);
    }

    @Override
    public String[] getKeys() {
        // Both keys must be in a received intent's extras for VerifiableIntent.verify to return
        // true.
        return new String[]{
                LIST_TYPE_KEY,
                SEARCH_TYPE_KEY
        };
    }

    public static int getListType(Intent intent) {
        // Yields -1 when the extra is absent, as getSearchType does.
        return intent.getIntExtra(LIST_TYPE_KEY, -1);
    }

    public static int getSearchType(Intent intent) {
        return intent.getIntExtra(SEARCH_TYPE_KEY, -1);
    }
}
