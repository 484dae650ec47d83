package cc.xiaoxi.voicereader.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a menu (behind) and the content (above). Opening slides the content to the right by the
 * behind width and uncovers the menu, which fades in by the fade degree. State changes at once:
 * toggle(), showMenu() and showContent() need no animation frames.
 */
public class SlidingMenu extends FrameLayout {

    /** The menu lies on the left; the content slides to the right. */
    public static final int LEFT = 0;
    /** A horizontal swipe anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /**
     * The default. Swipes on the content never open the menu, but dragging the open content left
     * still closes it.
     */
    private static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mTouchModeAbove = TOUCHMODE_NONE;
    private int mBehindWidth;
    private float mFadeDegree;
    private OnOpenListener mOnOpenListener;
    private boolean mMenuShowing;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBehind = new FrameLayout(context);
        // Kept hidden while closed, so it draws nothing under the content and takes no touches.
        mBehind.setVisibility(View.INVISIBLE);
        // Added before mAbove so it is drawn beneath the content.
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the content view above the menu. */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        mAbove.removeAllViews();
        mAbove.addView(view, params);
    }

    /** Puts the menu view behind the content. */
    public void setMenu(View view, ViewGroup.LayoutParams params) {
        mBehind.removeAllViews();
        mBehind.addView(view, params);
    }

    /** The menu always lies on the left: LEFT is the one mode offered. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /** Width of the menu in pixels. */
    public void setBehindWidth(int width) {
        mBehindWidth = width;
        requestLayout();
    }

    /** How much the menu is dimmed while closed, 0 to 1. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOnOpenListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        // The listener fires only when the menu goes from closed to open, not on repeated showMenu
        // calls.
        boolean opening = !mMenuShowing;
        mMenuShowing = true;
        applyOffset(mBehindWidth);
        if (opening && mOnOpenListener != null) {
            mOnOpenListener.onOpen();
        }
    }

    public void showContent() {
        mMenuShowing = false;
        applyOffset(0);
    }

    /** Slides the content by offset pixels and fades the menu by how far it is uncovered. */
    private void applyOffset(int offset) {
        int width = mBehindWidth;
        // The fraction uncovered, from 0 to 1. With width 0 it follows the state. For example,
        // width 400, offset 100 and fade 0.6 give alpha 1 - 0.6 * 0.75 = 0.55.
        float open = width > 0 ? Math.min(1f, (float) offset / width) : (mMenuShowing ? 1f : 0f);
        mAbove.setTranslationX(offset);
        // Shown while dragging too, so an opening drag uncovers the menu before the state changes.
        mBehind.setVisibility(mMenuShowing || mDragging ? View.VISIBLE : View.INVISIBLE);
        mBehind.setAlpha(1f - mFadeDegree * (1f - open));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The menu is exactly mBehindWidth pixels wide, whatever width its params had.
        mBehind.getLayoutParams().width = mBehindWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                // The down is never intercepted, so children still get taps. Interception starts
                // only once a drag is recognised.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the children get ACTION_CANCEL and later moves come to
                // onTouchEvent.
                return !mDragging && startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                // Claims the gesture when no child took the down, so later moves arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDrag(ev)) {
                    dragTo(ev.getX() - mDownX);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    endDrag(ev.getX() - mDownX);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Returns the content to the resting position of the current state.
                applyOffset(mMenuShowing ? mBehindWidth : 0);
                return true;
        }
        return false;
    }

    private void touchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
    }

    /** A horizontal drag past the slop: right opens (full-screen touch mode), left closes. */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // The move must pass the slop and be more horizontal than vertical, so vertical scrolling
        // reaches the children.
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean opening = !mMenuShowing && dx > 0 && mTouchModeAbove == TOUCHMODE_FULLSCREEN;
        boolean closing = mMenuShowing && dx < 0;
        if (!opening && !closing) {
            return false;
        }
        mDragging = true;
        dragTo(dx);
        return true;
    }

    private void dragTo(float dx) {
        int width = mBehindWidth;
        // dx is measured from the down point and added to the state's resting offset. For example,
        // width 400 and open with dx -150 gives 250, clamped to 0..width.
        int offset = (int) ((mMenuShowing ? width : 0) + dx);
        applyOffset(Math.max(0, Math.min(width, offset)));
    }

    /** A drag past a quarter of the menu width changes the state; a shorter one springs back. */
    private void endDrag(float dx) {
        mDragging = false;
        int quarter = mBehindWidth / 4;
        // Width 400 gives a quarter of 100. Open, a left drag of 100 or more closes. Closed, a
        // right drag of 100 or more opens.
        if (mMenuShowing ? -dx < quarter : dx >= quarter) {
            showMenu();
        } else {
            showContent();
        }
    }
}
