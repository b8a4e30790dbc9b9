package com.google.android.gms.common.internal.safeparcel;

/**
 * Stand-in for a Play Services class (not the real library): its presence tells that Play Services are linked.
 */
public interface SafeParcelable {
}
