/*
 * Scales each child of this Gallery by its distance from the centre and reports the selected
 * item's position and how far it sits off centre. Static transformations are turned on in the
 * constructor, so Gallery calls getChildStaticTransformation for each child as it draws. Scroll
 * and layout changes both call reportPosition, so the listener hears of moves from flings and from
 * relayouts.
 */
package com.welvivel.xivetv.customview.crousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.welvivel.xivetv.MainActivity;
import com.welvivel.xivetv.interfaces.OnPositionChangeListener;

/**
 * The home carousel: a Gallery whose items shrink with their distance from the centre, and that
 * reports the centred position and its offset while scrolling.
 */
@SuppressWarnings("deprecation")
public class CarouselView extends Gallery {
    private OnPositionChangeListener positionChangeListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        positionChangeListener = listener;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int centre = getWidth() / 2;
        int childCentre = child.getLeft() + child.getWidth() / 2;
        // Distance is the share of half the width between the two centres, capped at 1. For
        // example, width 1000 and child centre 750 give 250/500 = 0.5. A zero width gives 0
        // instead of dividing by zero.
        float distance = centre == 0 ? 0 : Math.min(1f, Math.abs(centre - childCentre) / (float) centre);
        // Scale falls linearly from BIG_SCALE at the centre to BIG_SCALE − DIFF_SCALE at or past
        // the edges.
        float scale = MainActivity.BIG_SCALE - MainActivity.DIFF_SCALE * distance;
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        // The pivot is the child's own centre, so the child shrinks in place rather than toward
        // its top-left corner.
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportPosition();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        reportPosition();
    }

    private void reportPosition() {
        View selected = getSelectedView();
        // Waits until the selected child has been laid out with a width, which also keeps the
        // division below off zero.
        if (positionChangeListener != null && selected != null && selected.getWidth() > 0) {
            // The offset is measured in item widths and is 0 when the item is centred. For
            // example, view 1000 and item left 450, width 200 give (450+100−500)/200 = 0.25.
            float offset = (selected.getLeft() + selected.getWidth() / 2f - getWidth() / 2f) / selected.getWidth();
            positionChangeListener.onPositionChanged(getSelectedItemPosition(), offset);
        }
    }
}
