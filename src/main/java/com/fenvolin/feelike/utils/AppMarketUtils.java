package com.fenvolin.feelike.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mimeren.basemodule.utils.TextUtil;

/**
 * <pre>
 * desc   : 跳转应用市场更新
 * </pre>
 */
public class AppMarketUtils {

    /**
     * Opens this app's page in the store marketPackage ("" lets the system pick one). With no store
     * to take it, downloadUrl is opened instead.
     */
    public static void gotoMarket(Context context, String marketPackage, String downloadUrl) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (TextUtil.isNotEmpty(marketPackage)) {
            market.setPackage(marketPackage);
        }
        if (market.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(market);
        } else if (TextUtil.isNotEmpty(downloadUrl)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
