/*
 * Opens links. Store links, meaning Google Play web addresses or the market: scheme, go straight
 * to AppLinkUtil when PermissionUtil allows it. Any other link is first resolved by UrlResolver
 * behind a loading toast, and the resolved address is then handled the same way. OpenCallback is
 * told about a link only when it was not opened.
 */
package com.ixvotec.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.tile2.ui.view.LoadingToastView;

public class UrlOpener {

    public interface OpenCallback {
        public void onUrlResult(String url, boolean isStoreUrl);
    }

    public static boolean openUrl(final Context context, final String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        // Returns true only when resolution is pending. Store links and invalid input return
        // false.
        boolean pending = false;
        if (isStoreUrl(url)) {
            // Passing a null callback means a store link that fails to open is not reported
            // anywhere.
            openUrlWithCallback(context, url, null);
        } else {
            final UrlResolver resolver = new UrlResolver(context);
            LoadingToastView.show(10000, false, true);
            resolver.setCallback(new UrlResolver.Callback() {

                @Override
                public void onResolved(String realUrl) {
                    // The resolved URL is used only while the loading toast is still showing;
                    // otherwise it is dropped.
                    if (LoadingToastView.isShowing()) {
                        LoadingToastView.dismiss();
                        openUrlWithCallback(context, realUrl, null);
                    }
                }
            });
            resolver.resolve(url);
            pending = true;
        }
        return pending;
    }

    public static boolean isStoreUrl(final String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com") || url.startsWith("market:"));
    }

    public static void openUrlWithCallback(final Context context, final String url, final OpenCallback cb) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        boolean isStoreUrl = false;
        boolean openSuccess = false;
        if (isStoreUrl(url)) {
            // Without the permission, the store link is not opened and goes to the callback with
            // isStoreUrl true.
            if (PermissionUtil.hasPermission(context)) {
                openSuccess = AppLinkUtil.open(url, context);
            }
            isStoreUrl = true;
        }

        // Links that are not store links are never opened here. They go to the callback with
        // isStoreUrl false.
        if (!openSuccess && cb != null) {
            cb.onUrlResult(url, isStoreUrl);
        }
    }
}
