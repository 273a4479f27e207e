/*
 * Placement keys. splash, interstitial, float_button and reward have the same text as the AdFormat
 * keys, so a string comparison cannot tell a placement from a format.
 */
package com.lordavia.ad.config;

public class AdPlacement {
    public static final String SPLASH = "splash";//启动页
    public static final String EXIT_MENU = "exit_menu";//退出菜单栏
    public static final String SETTING_PAGE = "setting_page";//设置页面
    public static final String MAIN_BANNER = "main_banner";//主页广告栏
    public static final String ITEM_LIST = "item_list";//列表
    public static final String EDITOR_BANNER = "editor_banner";//编辑
    public static final String PREVIEW_BANNER = "preview_banner";//预览
    public static final String INTERSTITIAL = "interstitial";//插屏广告
    public static final String FLOAT_BUTTON = "float_button";//浮动按钮
    public static final String REWARD = "reward";//激励视频广告
}
