package com.longtailvideo.jwplayer.utils;

public class AdsLibraryChecker {

	/**
	 * Dynamically check if the google ads library can be loaded into memory.
	 * 
	 * @return true if the ads library class is found
	 */
	public static boolean isAdsLibraryPresent() {
		try {
			// initialize=false loads the class without running its static initializers.
			Class.forName("com.google.android.gms.ads.AdView", false, AdsLibraryChecker.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
