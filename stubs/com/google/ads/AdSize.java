package com.google.ads;

/**
 * Stand-in for AdMob's ad size (not the real library): only what the host and the adapters hand on.
 */
public final class AdSize {
	/**
	 * Carries no width or height, unlike AdMob's 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
