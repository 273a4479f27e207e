/*
 * Builds an AdLoader for a strategy; the loader requests nothing until showIn or show is called.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class AdFactory {
    public static AdLoader create(AdStrategy strategy) {
        return new AdLoader(strategy);
    }
}
