package com.welvivel.xivetv.fragments.tablet;

import android.support.v4.app.Fragment;
import android.view.View;

import com.welvivel.xivetv.fragments.BaseFragmentMobile;
import com.welvivel.xivetv.interfaces.OnBackPressedListener;

/**
 * The tablet screens: they get the replies MainActivity routes to them, and the collection chosen
 * in the header.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, OnBackPressedListener {

    public abstract void responseHandler(int responseCode, StringBuilder result);

    @Override
    public void onClick(View v) {
    }

    public void setSelectedCollectionIndex(int index) {
    }

    public void setSelectedCollectionInfo(int id, String title, String imgURL) {
    }

    public void setSelectedCollectionId(int id) {
    }

    /** Called before MainActivity pops this screen. */
    @Override
    public void onBackPressed() {
    }

    protected void shareViaEmail(String subject, String text, String imageUrl) {
        startActivity(BaseFragmentMobile.emailIntent(subject, text, imageUrl));
    }
}
