/*
 * Builds GET URLs for the /api/action/ endpoint, and the two public methods differ only in the
 * action id they pass. Each URL carries the device language, the app version code, the OS SDK
 * level, the package name and the install and update times as query parameters. The package name
 * and version code are cached in static fields after the first successful lookup.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.Locale;

public class ApiUrlBuilder {

    private static String packageName;
    private static int appCode;

    @NonNull
    public static String getInterstitialAdsUrl(@NonNull Context context) {
        // Same builder as getNativeAdsUrl; only the action_id differs.
        return buildActionUrl(context, 1003);
    }

    @NonNull
    public static String getNativeAdsUrl(@NonNull Context context) {
        return buildActionUrl(context, 1002);
    }

    private static String buildActionUrl(@NonNull Context context, int actionId) {
        String hl = Locale.getDefault().getLanguage();
        int osCode = Build.VERSION.SDK_INT;
        // Fills the static cache lazily. A version code of 0 or less, which is also the fallback
        // passed to getVersionCode, makes the next call look both values up again.
        if (appCode <= 0 || packageName == null) {
            packageName = context.getPackageName();
            appCode = PackageHelper.getVersionCode(context, packageName, 0);
        }
        // Read on every call rather than cached. Index 0 goes out as first_install_time and index
        // 1 as last_update_time.
        long[] timestamp = PackageHelper.getInstallAndUpdateTimes(context, packageName);

        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        builder.append("/api/action/?");
        builder.append("action_id=");
        builder.append(actionId);
        // For example, language en, SDK 28 and action 1002 give
        // ...?action_id=1002&hl=en&app_code=...&sdk_code=1&os_code=28&pkg=...
        builder.append("&hl=").append(hl);
        builder.append("&app_code=").append(appCode);
        builder.append("&sdk_code=1");
        builder.append("&os_code=").append(osCode);
        builder.append("&pkg=").append(packageName);
        builder.append("&first_install_time=").append(timestamp[0]);
        builder.append("&last_update_time=").append(timestamp[1]);

        return builder.toString();
    }

    /**
     * Although it is declared after the methods, this static final field is set when the class
     * initialises, so it is ready before any builder call.
     */
    private static final String baseUrl = ConfigKeys.scheme + "mad." + ConfigKeys.server;

}
