/*
 * Rebuilds an AdCocoaDetail from a Parcel by reading its fields in exactly the order writeToParcel
 * wrote them; newArray supplies the typed array the Parcelable machinery asks for.
 */
package com.selmetia.sdk.ad.custom;

import android.os.Parcel;
import android.os.Parcelable;

class AdCocoaDetailCreator implements Parcelable.Creator<AdCocoaDetail> {

	@Override
	public AdCocoaDetail createFromParcel(Parcel source) {
		AdCocoaDetail ad = new AdCocoaDetail();
		ad.filePath = source.readString();
		ad.taskId = source.readString();
		ad.adToken = source.readString();
		ad.effectiveAdDuration = source.readInt();
		ad.adType = source.readString();
		ad.adBillingMode = source.readInt();
		ad.actionType = source.readInt();
		ad.adTitle = source.readString();
		ad.adWords = source.readString();
		ad.targetUrl = source.readString();
		ad.pictureUrl = source.readString();
		ad.pictureUrlSquare = source.readString();
		ad.appId = source.readString();
		ad.appName = source.readString();
		ad.appPackageName = source.readString();
		ad.appDescription = source.readString();
		ad.appSize = source.readString();
		ad.appVersion = source.readString();
		ad.appDownloadUrl = source.readString();
		ad.appIconUrl = source.readString();
		ad.appDeveloper = source.readString();
		ad.proportion = source.readString();
		ad.pointName = source.readString();
		ad.autoInstall = source.readInt();
		ad.adBitMapSize = source.readInt();
		// Image bytes are read only for a positive count; zero or a negative count leaves
		// adBitMapBytes null, and a failing read is swallowed so the rest of the detail is still
		// returned.
		if (ad.adBitMapSize > 0) {
			try {
				ad.adBitMapBytes = new byte[ad.adBitMapSize];
				source.readByteArray(ad.adBitMapBytes);
			} catch (Exception e) {
			}
		}
		return ad;
	}

	@Override
	public AdCocoaDetail[] newArray(int size) {
		return new AdCocoaDetail[size];
	}

}
