/*
 * Shows a full-width toast at the top of the screen. Its view is a padded white-text label on the
 * given background resource. show posts all the work to the main looper, so the toast field is
 * only touched on that thread. The field keeps the last toast, so the next call can cancel it.
 */
package com.welvivel.xivetv.customview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a message in a coloured band (a colour or drawable resource) as a toast. Callable from any
 * thread; a newer message replaces the one showing.
 */
public class ErrorView {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast toast;

    public ErrorView(Context context) {
        this.context = context;
    }

    public void show(final String message, final int resId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first stops toasts from queueing up, so only the newest message stays
                // on screen.
                if (toast != null) {
                    toast.cancel();
                }
                TextView text = new TextView(context);
                text.setText(message);
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                // Converts 12dp to pixels, for example 24 px on every side at density 2.0.
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                text.setBackgroundResource(resId);
                toast = new Toast(context);
                toast.setView(text);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
                toast.show();
            }
        });
    }
}
