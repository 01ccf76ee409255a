package com.talvevia.countrywide.handset;

public final class BuildConfig {

	public static final boolean DEBUG = false;

}
