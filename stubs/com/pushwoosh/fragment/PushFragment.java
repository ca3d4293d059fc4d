/*
 * Stand-in for the Pushwoosh SDK (a push service, not rebuilt here): init registers the device,
 * with a token made once for this install, and hands the activity that registration on the main
 * thread; deliverMessage (stand-in only) hands it a message, as the service would.
 */
package com.pushwoosh.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.UUID;

public final class PushFragment {
    private static PushEventListener listener;

    public static void init(FragmentActivity activity) {
        if (activity instanceof PushEventListener) {
            listener = (PushEventListener) activity;
            SharedPreferences install = activity.getSharedPreferences("pushwoosh", Context.MODE_PRIVATE);
            if (!install.contains("token")) {
                install.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            final String token = install.getString("token", null);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.doOnRegistered(token);
                }
            });
        }
    }

    public static void deliverMessage(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.doOnMessageReceive(message);
            }
        });
    }

    private static void post(Runnable runnable) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
