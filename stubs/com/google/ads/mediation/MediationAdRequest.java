package com.google.ads.mediation;

import java.util.Set;

/**
 * Stand-in for AdMob's mediation request (not the real library): carries the request's keywords.
 */
public class MediationAdRequest {
	private final Set<String> keywords;

	public MediationAdRequest(Set<String> keywords) {
		this.keywords = keywords;
	}

	public Set<String> getKeywords() {
		return keywords;
	}
}
