/*
 * Saves the application context in a static field in onCreate, so getAppContext returns null until
 * then. Below API 21 it installs the Play Services security provider and sets up a TLSv1.2
 * SSLContext, printing any exception instead of failing startup.
 */
package com.js.guide.firenze;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.security.ProviderInstaller;

import javax.net.ssl.SSLContext;

public class MyApplication extends MultiDexApplication {

    private static Context appContext;


    public static Context getAppContext() {
        return MyApplication.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.appContext = getApplicationContext();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
