package com.admarvel.android.admarveladmobadapter;

/**
 * This constant defines the version of the AdMarvel - Google AdMob adapter library.
 * 
 */
class Version {
	/**
	 * Version string of this adapter library, readable only from classes in this package.
	 */
	static String ADAPTER_VERSION="1.9.9";
}
