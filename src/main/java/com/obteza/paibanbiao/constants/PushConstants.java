/*
 * Static app identifier and key strings for push channels, one group per vendor; two of the
 * channels have a key as well as an ID.
 */
package com.obteza.paibanbiao.constants;

/**
 * @Description 推送相关常量
 */
public class PushConstants {
    public static final String MI_ID = "YOUR_MI_APP_ID";     //小米参数

    public static final String MI_KEY = "YOUR_MI_APP_KEY";

    public static final String HUAWEI_ID = "YOUR_HUAWEI_APP_ID";           //华为参数

    public static final String OPPO_ID = "YOUR_OPPO_APP_ID";              //OPPO参数

    public static final String VIVO_ID = "YOUR_VIVO_APP_ID";             //VIVO参数

    public static final String VIVO_KEY = "YOUR_VIVO_APP_KEY";

}
