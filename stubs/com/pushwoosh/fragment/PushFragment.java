/*
 * Stand-in for the Pushwoosh SDK (a push service, not rebuilt here): init registers the activity
 * as the listener; deliverRegistration and deliverMessage (stand-in only) hand it a registration
 * or a message on the main thread, as the service would.
 */
package com.pushwoosh.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

public final class PushFragment {
    private static PushEventListener listener;

    public static void init(FragmentActivity activity) {
        if (activity instanceof PushEventListener) {
            listener = (PushEventListener) activity;
        }
    }

    public static void deliverRegistration(final String registrationId) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.doOnRegistered(registrationId);
            }
        });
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
