// Stand-in for the AdsMogo mediation SDK (not part of this project): the config center, holding only
// the ad type the adapter asks for (128 = interstitial).
package com.adsmogo.controller.adsmogoconfigsource;

public class AdsMogoConfigCenter {
	private final int adType;

	public AdsMogoConfigCenter(int adType) {
		this.adType = adType;
	}

	public int getAdType() {
		return adType;
	}
}
