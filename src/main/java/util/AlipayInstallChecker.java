/*
 * Checks whether any installed activity resolves a view intent for the alipays scheme URI;
 * resolveActivity returning null means none does.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Alipay counts as installed when something opens its alipays:// links.
 */
public final class AlipayInstallChecker {
    private AlipayInstallChecker() {
    }

    public static boolean isInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
