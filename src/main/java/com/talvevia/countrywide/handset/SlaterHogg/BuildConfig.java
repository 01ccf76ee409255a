package com.talvevia.countrywide.handset.SlaterHogg;

public final class BuildConfig {

	public static final boolean DEBUG = false;

}
