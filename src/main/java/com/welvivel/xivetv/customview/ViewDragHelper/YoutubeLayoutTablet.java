/*
 * A tablet layout in which a 16:9 player view is dragged with a ViewDragHelper between a full-size
 * spot at the top left and a half-size spot at the lower right. As the player moves down, the
 * description view below it and the right pane fade out. The drag callback updates shared state
 * (mTop, mDragOffset, mHorizontalOffset, the drag flags and the header's tag) and then asks for a
 * layout. onLayout reads that state to place the children and rescale the header. setFragment must
 * be given a VideoPlayerFragment before a drag reaches either end, because the callback casts it
 * and calls it there.
 */
package com.welvivel.xivetv.customview.ViewDragHelper;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.welvivel.xivetv.R;
import com.welvivel.xivetv.fragments.tablet.BaseFragment;
import com.welvivel.xivetv.fragments.tablet.VideoPlayerFragment;

public class YoutubeLayoutTablet extends ViewGroup {
    /**
     * Fraction of the screen width given to the player; the right pane gets the rest. For example,
     * on a 1280 px wide screen the player is 832 x 468 and the pane is 448 wide.
     */
    private final float mPlayerRatio = 0.65f;
    private static final String TAG = "YoutubeLayout";

    /**
     * isReleased is false from ACTION_DOWN until the finger lifts or the helper releases the view.
     * isDraggingVertically is cleared on release once the right pane is nearly hidden, and
     * onLayout sets it again when the pane's alpha is back at 1.
     */
    private boolean isDraggingHorizontally = false, isDraggingVertically = true, isReleased = true;
    private BaseFragment mParentFagment;
    private TextView mLeftButton;

    /**
     * mDragRange is the layout height minus the player height and gives the offset while a finger
     * is down. mDragHeightRange is the height minus half the player height and is the top used for
     * the minimized player. mTop is the player's tracked vertical position, kept at 0 or above.
     */
    private int mDragRange;
    private int mDragHeightRange;
    private int mTop;

    // horizontal offset accumulated while the minimized player is dragged sideways
    private int mHorizontalOffset = 0;

    /**
     * 0 means maximized and 1 means minimized; it drives the scale, the alphas and the control
     * visibility.
     */
    private float mDragOffset;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private View mHeaderView;
    private View mDescView;
    private View mRightPane;
    private ViewDragHelper mDragHelper;
    private int mPlayerWidth;
    private int mPlayerHeight;
    /**
     * Given in dp; init multiplies it by the screen density.
     */
    private static final int MIN_FLING_VELOCITY = 400;

    public YoutubeLayoutTablet(Context context) {
        super(context);
        init(context);

    }

    public YoutubeLayoutTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public YoutubeLayoutTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setFragment(BaseFragment frag) {
        this.mParentFagment = frag;
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);

    }

    private void maximize() {
        smoothSlideTo(0f);
    }

    public void minimize() {
        smoothSlideTo(1f);
    }

    /**
     * With height 800 and player height 468, mDragHeightRange is 800 - 234 = 566. Sliding to 1
     * targets y = paddingTop + 566 and left = width - 416. It returns true when an animation
     * started; computeScroll then drives the animation frame by frame.
     */
    private boolean smoothSlideTo(float slideOffset) {
        final int topBound = getPaddingTop();
        int y = (int) (topBound + slideOffset * mDragHeightRange);
        int left = 0;
        if (slideOffset == 1) {
            left = getWidth() - (int) (mPlayerWidth * 0.5);
        }

        if (mDragHelper.smoothSlideViewTo(mHeaderView, left, y)) {
            ViewCompat.postInvalidateOnAnimation(this);

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {

        Log.d("YoutubeLayout", "onFInishInflate");
        mHeaderView = findViewById(R.id.header);
        mDescView = findViewById(R.id.handle);
        mRightPane = findViewById(R.id.rightPane);
        // The width comes from the display, not from this view, so these sizes assume the layout
        // spans the screen width.
        int width = getResources().getDisplayMetrics().widthPixels;
        mPlayerWidth = (int) (width * mPlayerRatio);
        mPlayerHeight = (int) (mPlayerWidth / 16f * 9);

        LayoutParams lp = new LayoutParams(mPlayerWidth, mPlayerHeight);
        mHeaderView.setLayoutParams(lp);

        final ViewTreeObserver vto = getViewTreeObserver();
        // The description height depends on this layout's measured height, which is not known at
        // inflate time. The listener runs after every layout pass and fills the space below the
        // player; it sets new params only when that height changed, since setting them asks for
        // another layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LayoutParams lp = new LayoutParams(mPlayerWidth, getMeasuredHeight() - mPlayerHeight);
                if (mDescView.getLayoutParams().height != lp.height) {
                    mDescView.setLayoutParams(lp);
                }


            }
        });
        // The right pane takes the width left over beside the player.
        lp = new LayoutParams((int) (width * (1 - mPlayerRatio)), LayoutParams.MATCH_PARENT);
        mRightPane.setLayoutParams(lp);

        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15,
                getResources().getDisplayMetrics()
        );
        mRightPane.setPadding(padding, 0, padding, 0);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Each child is measured against the full incoming specs, so the fixed sizes set in
        // onFinishInflate apply wherever those specs allow them.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int widthSize = resolveSizeAndState(maxWidth, widthMeasureSpec, 0);
        int heightSize = resolveSizeAndState(maxHeight, heightMeasureSpec, 0);

        setMeasuredDimension(widthSize, heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Both ranges are recomputed on every pass, so they follow any change in height.
        mDragRange = getHeight() - mPlayerHeight;
        mDragHeightRange = getHeight() - (int) (mPlayerHeight * 0.5);
        // The pane slides right as it fades. With width 448, alpha 1 gives off 0, alpha 0.5 gives
        // 224, and alpha 0 gives 448, which pushes the pane fully past the player's edge.
        int off = (int) (mRightPane.getMeasuredWidth() - mRightPane.getMeasuredWidth() * mRightPane.getAlpha());

        // A fully visible pane means the player is maximized, so vertical dragging is enabled
        // again.
        if (mRightPane.getAlpha() == 1)
            isDraggingVertically = true;

        int width = getResources().getDisplayMetrics().widthPixels;
        if (!isReleased) {
            // The description sits right under the player, moves with mTop, and ends at the right
            // pane's left edge.
            mDescView.layout(0, mTop + mPlayerHeight - mHeaderView.getPaddingBottom(), r - mRightPane.getMeasuredWidth(), mTop + b);
            mRightPane.layout(mPlayerWidth + off, 0, r - getPaddingRight(), b);
        } else {
            mDescView.layout(0, mTop + mPlayerHeight - mHeaderView.getPaddingBottom(), r - mRightPane.getMeasuredWidth(), mTop + b);
            mRightPane.layout(mPlayerWidth + off, 0, r - getPaddingRight(), b);

        }
        // This places the header's right edge against the pane's visible left edge. With width
        // 1280, header 832 and pane 448 at alpha 1, xpos is 0. With a 416 wide header and the pane
        // at alpha 0, xpos is 864, so the header meets the screen's right edge.
        int xpos = (int) (width - mHeaderView.getMeasuredWidth() - mRightPane.getMeasuredWidth() * mRightPane.getAlpha());
        // The tag holds the scale set by the callback, from 1 when full down to 0.5 when
        // minimized. The new size takes effect at the next measure.
        if (mHeaderView.getTag() != null) {
            float scale = Float.parseFloat(mHeaderView.getTag().toString());
            LayoutParams params = mHeaderView.getLayoutParams();
            params.height = (int) (((width * mPlayerRatio) / 16f * 9) * scale);
            params.width = (int) (width * mPlayerRatio * scale);
            mHeaderView.setLayoutParams(params);
        }
        // The header's bottom stays at mTop + mPlayerHeight, so it shrinks toward that bottom
        // edge.
        int ypos = mTop + mPlayerHeight - mHeaderView.getMeasuredHeight();
        // mHorizontalOffset adds the sideways offset built up while the minimized player is dragged
        // horizontally.
        mHeaderView.layout(mHorizontalOffset + xpos, ypos, mHeaderView.getMeasuredWidth() + xpos + mHorizontalOffset, mHeaderView.getMeasuredHeight() + ypos);

    }

    @Override
    public void computeScroll() {
        // Continues a settle started by smoothSlideViewTo or settleCapturedViewAt, and posts
        // another frame until the settle ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        boolean isHeaderViewUnder = false;
        // An exception thrown by the helper is printed and dropped, so the hit checks below still
        // run.
        try {
            mDragHelper.processTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isHeaderViewUnder = mDragHelper.isViewUnder(mHeaderView, (int) x, (int) y);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                mInitialMotionX = x;
                mInitialMotionY = y;
                // While a finger is down, the callback computes the offset from mTop / mDragRange.
                isReleased = false;
                break;
            }
            case MotionEvent.ACTION_UP:
                final float dx = x - mInitialMotionX;
                final float dy = y - mInitialMotionY;
                final float slop = mDragHelper.getTouchSlop();
                isReleased = true;
                // A tap is movement within the touch slop on the header. With a slop of 16, dx 5
                // and dy 10 give 125 < 256, so it counts. A tap on a player that is not maximized
                // maximizes it. A tap on a maximized player returns false, so the event is not
                // consumed.
                if (dx * dx + dy * dy < slop * slop && isHeaderViewUnder) {
                    if (mDragOffset != 0) {
                        maximize();
                    } else {
                        return false;
                    }
                }
                break;
        }


        // && binds tighter than ||, so the event is consumed when the touch is on the header by
        // both checks, or anywhere on the description.
        boolean result = isHeaderViewUnder
                && isViewHit(mHeaderView, (int) x, (int) y)
                || isViewHit(mDescView, (int) x, (int) y);

        return result;

    }

    public boolean isPlayerMinimized() {
        // The description's alpha follows 1 - mDragOffset, so below 0.1 means an offset above 0.9.
        return mDescView.getAlpha() < 0.1f;
    }

    /**
     * Converts the touch to screen coordinates by adding this layout's screen position. It then
     * tests that point against the view's screen rectangle, with the right and bottom edges
     * excluded.
     */
    private boolean isViewHit(View view, int x, int y) {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        this.getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth() &&
                screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    public void setLeftButton(TextView v) {
        mLeftButton = v;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the player can be captured, so only it is ever dragged.
            return child == mHeaderView;

        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // The sideways branch runs only while the finger is down and the right pane is fully
            // transparent (minimized). The move must be mostly horizontal with vertical dragging
            // off, or be a diagonal step while the drag is already horizontal.
            if (!isReleased &&
                    (((Math.abs(dx) > Math.abs(dy) && !isDraggingVertically) ||
                            (isDraggingHorizontally && Math.abs(dx) == Math.abs(dy)))) &&
                    mRightPane.getAlpha() == 0) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                mDragOffset = (float) left / getWidth();
                // Accumulates dx so that onLayout shifts the header; it is reset to 0 on release.
                mHorizontalOffset = mHorizontalOffset + dx;
                isDraggingHorizontally = Math.abs(left) > 10;
            } else {
                isDraggingHorizontally = false;
                // After release, during settling, the offset is the header top over
                // mDragHeightRange. While the finger is down, it is mTop over mDragRange. Both
                // keep mTop at 0 or above.
                if (isReleased) {
                    if (mTop + dy < 0) {
                        mTop = 0;
                    } else {
                        mTop = mTop + dy;
                    }
                    mDragOffset = (float) top / mDragHeightRange;
                } else {
                    if (mTop + dy < 0) {
                        mTop = 0;
                    } else {
                        mTop = mTop + dy;
                    }

                    // With height 800 and player 468, mDragRange is 332. An mTop of 166 gives
                    // offset 0.5, a tag scale of 0.75 and alphas of 0.5.
                    mDragOffset = (float) mTop / mDragRange;
                }

                mHeaderView.setTag(1 - mDragOffset / 2);
                mDescView.setAlpha(1 - mDragOffset);
                mRightPane.setAlpha(1 - mDragOffset);

                if (mLeftButton != null) {
                    mLeftButton.setAlpha(1 - mDragOffset);
                    // Exact compare: the button is gone only when the offset is exactly 1.
                    if(1-mDragOffset == 0)
                        mLeftButton.setVisibility(GONE);
                    else
                        mLeftButton.setVisibility(VISIBLE);
                }

                // Exact compares: the controls toggle only when the offset lands exactly on 0 or
                // 1.
                if (mDragOffset == 0) {
                    ((VideoPlayerFragment) mParentFagment).showControls();
                } else if (mDragOffset == 1) {
                    ((VideoPlayerFragment) mParentFagment).hideControls();
                }

                // Lets onLayout reposition the children from the new mTop, tag and alphas.
                requestLayout();
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound;
            final int bottomBound;

            // While the drag is horizontal, the header's vertical position stays where it is.
            if (isDraggingHorizontally) {
                return mHeaderView.getTop();
            } else {
                topBound = getPaddingTop();
                // Keeps the header fully inside the layout, less its bottom padding.
                bottomBound = getHeight()
                        - mHeaderView.getMeasuredHeight()
                        - mHeaderView.getPaddingBottom();
                return Math.min(Math.max(top, topBound), bottomBound);
            }


        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int minX = getPaddingLeft();
            int maxX = getWidth() - mHeaderView.getWidth() - minX;
            // Keeps the header inside the horizontal padding. For example, width 1280 with a 416
            // wide header and no padding gives a range of 0 to 864.
            return Math.min(Math.max(left, minX), maxX);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range above zero lets the helper capture vertical drags once the slop is passed.
            return mDragHeightRange;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = getPaddingTop();
            int left = 0;
            // A downward fling minimizes, as does a release with no vertical velocity past offset
            // 0.4. An upward fling, or a still release at 0.4 or less, goes back to top padding
            // and left 0.
            if (yvel > 0 || (yvel == 0 && mDragOffset > 0.4f)) {

                top += mDragHeightRange;
                left = getWidth() - (int) (mPlayerWidth * 0.5);

            }
            Log.i(TAG, releasedChild.getLeft() + " left  " + left + " top " + top + " child top " + releasedChild.getTop() + " drag height " + mDragHeightRange + " drag " + mDragRange);
            // Set before settling, so the position callbacks during the animation use the top /
            // mDragHeightRange path.
            isReleased = true;
            mHorizontalOffset = 0;
            // The view settles only while a fragment is set. After a dismissal the reference is
            // null, so later releases start no settle.
            if (mParentFagment != null) {
                // A header that is mostly faded slides off to the left. The fragment then handles
                // back, and the reference to it is dropped.
                if (releasedChild.getAlpha() < 0.5) {
                    mDragHelper.settleCapturedViewAt(-1 * getWidth(), top);
                    mParentFagment.onBackPressed();
                    mParentFagment = null;
                } else if (isDraggingHorizontally) {
                    // A sideways release snaps the player to the right edge and keeps its height.
                    mDragHelper.settleCapturedViewAt(getWidth() - mHeaderView.getMeasuredWidth(), releasedChild.getTop());
                } else {
                    mDragHelper.settleCapturedViewAt(left, top);
                }
            }
            isDraggingHorizontally = false;
            // Once the pane is essentially hidden (minimized), vertical dragging turns off, which
            // opens the sideways branch. onLayout turns it back on at alpha 1.
            if (isDraggingVertically && isReleased && mRightPane.getAlpha() < 0.008f)
                isDraggingVertically = false;

            invalidate();
        }
    }
}
