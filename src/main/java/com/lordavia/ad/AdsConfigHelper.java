/*
 * Parses the bundled JSON asset with Gson into an AdsConfig and reports it synchronously on the
 * calling thread.
 */
package com.lordavia.ad;

import android.content.Context;

import com.google.gson.Gson;
import com.lordavia.ad.strategy.AdsConfig;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the ad configuration shipped with the app (assets/ads_config.json) and hands it to the
 * listener.
 */
public class AdsConfigHelper {
    public static final String CONFIG_ASSET = "ads_config.json";

    public interface ConfigListener {
        void onConfigurationLoaded(AdsConfig config, boolean isNetSuccess);

        void onConfigurationError();
    }

    public static void load(Context context, ConfigListener listener) {
        // A missing asset, bad encoding or malformed JSON all go to onConfigurationError; the
        // reader is closed either way.
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_ASSET), "UTF-8")) {
            // The false flag reports no network success, since the config comes from the asset; an
            // empty asset gives a null config here.
            listener.onConfigurationLoaded(new Gson().fromJson(reader, AdsConfig.class), false);
        } catch (Exception e) {
            listener.onConfigurationError();
        }
    }
}
