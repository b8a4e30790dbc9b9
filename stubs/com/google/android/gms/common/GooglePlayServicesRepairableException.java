package com.google.android.gms.common;

/**
 * Stand-in for Play Services (not the real library): thrown when they need an update.
 */
public class GooglePlayServicesRepairableException extends Exception {
	private static final long serialVersionUID = 1L;
}
