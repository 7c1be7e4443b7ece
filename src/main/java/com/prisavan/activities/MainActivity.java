/*
 * Starts the app. On creation it sets the main layout, runs SDK setup through App and records that
 * the first launch has happened. Static helpers report which app variant the app_variant integer
 * resource selects.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.App;
import com.prisavan_junioraccountant.R;

/**
 * 启动页：初始化各第三方 SDK
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs each time this page is created, before the first-open flag is written.
        App.getInstance().initSdks();
        // 记录首次打开已发生，之后的启动才显示升级
        App.prefs.edit().putBoolean("isFirstOpen", false).commit();
    }

    /**
     * 应用变体，取自资源 app_variant
     */
    private static int variant() {
        // Reads the integer through the application's resources, so callers need no Activity
        // context.
        return App.getInstance().getResources().getInteger(R.integer.app_variant);
    }

    public static boolean isFirstVariant() {
        // Each check reads the resource again; a value outside 1 to 4 makes all four checks false.
        return variant() == 1;
    }

    public static boolean isSecondVariant() {
        return variant() == 2;
    }

    public static boolean isThirdVariant() {
        return variant() == 3;
    }

    public static boolean isFourthVariant() {
        return variant() == 4;
    }
}
