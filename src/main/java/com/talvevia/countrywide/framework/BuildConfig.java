package com.talvevia.countrywide.framework;

public final class BuildConfig {

	public static final boolean DEBUG = false;

}
