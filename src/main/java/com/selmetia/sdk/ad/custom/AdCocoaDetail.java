/*
 * Ad record: the annotated fields take their keys from SerializedName, and the plain fields hold
 * images and download progress for the same ad. Identity rests on taskId alone, so lists and sets
 * treat two copies of one task as the same ad. writeToParcel and AdCocoaDetailCreator carry it
 * through a Parcel in a fixed field order; the bitmaps, displayDuration, isEditing and every
 * download progress field except filePath are not written, so they come back at their defaults.
 */
package com.selmetia.sdk.ad.custom;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selmetia.sdk.ad.custom.other.BaseRequest;
import com.selmetia.sdk.ad.custom.other.SerializedName;

public class AdCocoaDetail extends BaseRequest  implements Parcelable{
	@SerializedName(value="task_id")
	public String taskId;
	@SerializedName(value="ad_token")
	public String adToken;
	/**
	 * Starts at 30 and keeps that value unless something assigns it.
	 */
	@SerializedName(value="effective_show_time")
	public Integer effectiveAdDuration = 30;
	@SerializedName(value="ad_type")
	public String adType;
	@SerializedName(value="ad_billing_mode")
	public Integer adBillingMode;
	@SerializedName(value="action_type")
	public Integer actionType = 1;
	@SerializedName(value="ad_title")
	public String adTitle;
	@SerializedName(value="ad_words")
	public String adWords;
	@SerializedName(value="target_url")
	public String targetUrl;
	@SerializedName(value="pic_url")
	public String pictureUrl;
	@SerializedName(value="pic_url_square")
	public String pictureUrlSquare;
	@SerializedName(value="app_id")
	public String appId;
	@SerializedName(value="app_name")
	public String appName;
	@SerializedName(value="app_package_name")
	public String appPackageName;
	@SerializedName(value="app_description")
	public String appDescription;
	@SerializedName(value="app_size")
	public String appSize;
	@SerializedName(value="app_version")
	public String appVersion;
	@SerializedName(value="app_download_url")
	public String appDownloadUrl;
	@SerializedName(value="app_icon_url")
	public String appIconUrl;
	@SerializedName(value="app_developer")
	public String appDeveloper;
	@SerializedName(value="app_offerwall_point_proportion")
	public String proportion;
	@SerializedName(value="app_offerwall_point_name")
	public String pointName;
	
	public int autoInstall = 1;
	public Bitmap iconBitmap;
	public Bitmap adBitmap;
	/**
	 * Package-private so AdCocoaDetailCreator can restore them; on reading, only the count decides
	 * whether bytes are read back.
	 */
	byte [] adBitMapBytes;
	int adBitMapSize;
	public long displayDuration;
	
	//down status
	public String filePath;
	public float percentage;
	public long completedCount;
	public long totalSize;
	public float speed;
	public long remainTime;
	public int state;
	public String errorMessage;
	public boolean isEditing;

	/**
	 * Follows taskId when it is non-empty, to match equals; with an empty taskId it is 0, since
	 * equals counts two null taskIds as equal.
	 */
	@Override
	public int hashCode() {
		if (!TextUtils.isEmpty(taskId)) {
			return taskId.hashCode();
		}
		return 0;
	}
	
	/**
	 * Two details match when their taskIds match by TextUtils.equals, so two null taskIds are
	 * equal but null and empty are not; no other field is compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof AdCocoaDetail) {
			return TextUtils.equals(taskId, ((AdCocoaDetail) o).taskId);
		}
		return false;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must stay identical to the read order in
	 * AdCocoaDetailCreator.createFromParcel, because a Parcel keeps no field names; adding,
	 * removing or reordering one field shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
		dest.writeString(taskId);
		dest.writeString(adToken);
		dest.writeInt(effectiveAdDuration);
		dest.writeString(adType);
		dest.writeInt(adBillingMode);
		dest.writeInt(actionType);
		dest.writeString(adTitle);
		dest.writeString(adWords);
		dest.writeString(targetUrl);
		dest.writeString(pictureUrl);
		dest.writeString(pictureUrlSquare);
		dest.writeString(appId);
		dest.writeString(appName);
		dest.writeString(appPackageName);
		dest.writeString(appDescription);
		dest.writeString(appSize);
		dest.writeString(appVersion);
		dest.writeString(appDownloadUrl);
		dest.writeString(appIconUrl);
		dest.writeString(appDeveloper);
		dest.writeString(proportion);
		dest.writeString(pointName);
		dest.writeInt(autoInstall);
		dest.writeInt(adBitMapSize);
		if (adBitMapBytes != null) {
			dest.writeByteArray(adBitMapBytes);
		}
	}

	public static final Parcelable.Creator<AdCocoaDetail> CREATOR = new AdCocoaDetailCreator();
	
	/**
	 * Uses appName, or else appPackageName, joined to appVersion, or else the hash of
	 * appDownloadUrl, then strips spaces; appName "My App" with appVersion "1.2" gives
	 * "MyApp_1.2.apk", and a null appVersion is joined as the text null.
	 */
	public String getApkFileName() {
		String name = "";
		if (!TextUtils.isEmpty(appName)) {
			name = appName + "_" + appVersion;
		} else if (!TextUtils.isEmpty(appPackageName)) {
			name = appPackageName + "_" + appVersion;
		} else {
			name = appDownloadUrl.hashCode() + "";
		}
		name = name.replace(" ", "");
		return name + ".apk";
	}
}
