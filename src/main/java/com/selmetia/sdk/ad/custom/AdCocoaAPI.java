package com.selmetia.sdk.ad.custom;

import android.content.Context;

import com.selmetia.sdk.ad.custom.other.AdCocoaApi;
import com.selmetia.sdk.ad.custom.other.AdCocoaApiImpl;
import com.selmetia.sdk.ad.custom.other.CustomAdManager;
import com.selmetia.sdk.other.LogUtil;

import java.util.List;

/*
 * 包含广告的所有操作：初始化、广告请求、积分请求、积分使用、广告点击
 */
public class AdCocoaAPI {
    /**
     * All static entry points delegate to this one shared implementation, so every caller in the
     * process shares its state.
     */
    private static AdCocoaApi service = new AdCocoaApiImpl();

    /**
     * 设置广告平台Id
     * @param platformId	广告平台Id
     */
    public static void setPlatformId(String platformId) {
        // Stored on the shared CustomAdManager instance, so a later call replaces the earlier
        // value.
        CustomAdManager.getInstance().setPlatformId(platformId);
    }
    
    /**
     * 设置用户Id
     * @param userId
     */
    public static void setUserId(String userId) {
    	CustomAdManager.getInstance().setUid(userId);
    }

    public static void setLogAllowed(boolean logAllowed) {
        LogUtil.setLogEnabled(logAllowed);
    }
   
    /**
     * 设置积分激活回调函数
     * @param callback  广告积分激活回调函数
     */
    public static void addOnActivatedCallback(AdCocoaCallback<AdCocoaPoint> callback) {
    	// Goes through setCallback, so the last callback passed replaces any earlier one rather
    	// than adding to it.
    	CustomAdManager.getInstance().setCallback(callback);
    }

    /**
     * 初始化广告SDK，这个方法需要在使用广告服务之前调用。
     * @param context 上下文信息.
     */
    public static void init(Context context) {
        service.init(context);
    }

    /**
     * 当App切换到前台时需要调用本方法
     * @param context 应用上下文信息
     */
    public static void onResume(Context context) {
        service.start(context);
    }
    
    /**
     * 当App销毁时需要调用本方法
     * @param context 应用上下文信息
     */
    public static void onDestroy(Context context) {
        service.stop(context);
    }

    /**
     * 请求广告详细信息
     * @param context		应用上下文信息
     * @param pageIndex		广告当前页数
     * @param pageSize		每一页显示广告的个数
     * @param callback		广告列表数据回调接口
     */
    public static void queryAdList(Context context, int pageIndex, int pageSize, AdCocoaCallback<List<AdCocoaDetail>> callback) {
        // pageIndex and pageSize are passed on unchanged, and results arrive through callback.
        service.loadAds(context, pageIndex, pageSize, callback);
    }

    /**
     * 请求广告平台积分信息
     * @param context	应用上下文信息
     * @param callback	广告平台积分数据回调接口
     */
    public static void queryPoint(Context context, AdCocoaCallback<AdCocoaPoint> callback) {
        service.loadPoint(context, callback);
    }

    /**
     * 上传积分使用情况信息
     * @param context	应用上下文信息
     * @param usedAmount	使用积分数量
     * @param remark		使用积分备注信息
     * @param callback	广告平台积分回调数据接口
     */
    public static void usePoint(Context context, int usedAmount, String remark, AdCocoaCallback<AdCocoaPoint> callback) {
        // usedAmount and remark are passed on as given.
        service.loadPointByCode(context, usedAmount, remark, callback);
    }

    /**
     * 广告点击行为回调接口
     * @param context 应用上下文信息
     * @param detail  点击广告AdCocoaDetail对象
     */
    public static void clickAd(Context context,  AdCocoaDetail detail) {
        service.handleClick(context, detail);
    }
}
