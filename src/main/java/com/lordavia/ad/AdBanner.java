/*
 * Lets screens drive an ad slot's lifecycle without knowing which loader fills it.
 */
package com.lordavia.ad;

import android.view.ViewGroup;

/**
 * An ad slot shown in a container.
 */
public interface AdBanner {
    void show(ViewGroup container);

    void destroy();

    void pause();

    void resume();
}
