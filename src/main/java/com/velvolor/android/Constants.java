/*
 * Holds the application ID and the splash and banner ad slot IDs as shared string constants.
 */
package com.velvolor.android;

public class Constants {
    /**
     * 应用ID
     */
    public static final String APPID = "YOUR_APP_ID";

    /**
     * 开屏广告位ID
     */
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
    
    /**
     * Banner广告位ID
     */
    public static final String BannerPosID = "YOUR_BANNER_POS_ID";

}
