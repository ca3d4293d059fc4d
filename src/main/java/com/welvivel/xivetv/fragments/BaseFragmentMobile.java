package com.welvivel.xivetv.fragments;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The phone screens: they get the replies MainActivityPhone routes to them.
 */
public class BaseFragmentMobile extends Fragment implements View.OnClickListener {

    public void responseHandler(int responseCode, StringBuilder result) {
    }

    @Override
    public void onClick(View v) {
    }

    protected void shareViaEmail(String subject, String text, String imageUrl) {
        startActivity(emailIntent(subject, text, imageUrl));
    }

    /** A mail with the subject, the text and the image's address. */
    public static Intent emailIntent(String subject, String text, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text + (imageUrl == null ? "" : "\n" + imageUrl));
        if (imageUrl != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
        }
        return intent;
    }
}
