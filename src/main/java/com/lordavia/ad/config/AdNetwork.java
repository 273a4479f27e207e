/*
 * String identifiers for ad networks. VLION has the same text as the literal name that
 * VlionAdProvider and VlionSplashAd set, so a lookup by this constant matches those objects.
 * WILDCARD is the only entry that is not a network name.
 */
package com.lordavia.ad.config;

public class AdNetwork {


    public static final String TT="tt";
    public static final String ADMOB = "admob";
    public static final String GDT = "gdt";
    public static final String BAIDU = "baidu";
    public static final String FACEBOOK = "facebook";
    public static final String INMOBI = "inmobi";
    public static final String TUIA = "tuia";

    public static final String JD = "jd";

    public static final String MINTEGRAL = "mintegral";
    public static final String MOPUB = "mopub";
    public static final String ADHUB = "adhub";
    public static final String VLION = "vlion";
    public static final String OPPO="oppo";
    public static final String VIVO="vivo";
    public static final String HUAWEI="huawei";
    public static final String XIAOMI="xiaomi";


    public static final String WILDCARD = "*";
}
