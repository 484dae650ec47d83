package cc.xiaoxi.voicereader.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical container of a pull indicator at the top, the refreshable view and a pull indicator
 * at the bottom. Dragging down while the view shows its top, or up while it shows its end, past
 * a threshold and releasing starts a refresh: the matching callback fires and the indicator says
 * "refreshing" until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Callbacks for a refresh started from the top (down) or from the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * These values give the direction of the current pull. It stays PULL_NONE until startPull
     * accepts a drag.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    /** Finger travel, in dp, a pull needs before releasing refreshes. */
    private static final int THRESHOLD_DP = 60;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener2<T> mOnRefreshListener;

    private final int mTouchSlop;
    private final int mThreshold;
    private float mDownX;
    private float mDownY;
    private int mPullDirection = PULL_NONE;
    private boolean mPastThreshold;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 2 the threshold is 120 px. The cast truncates, so density 1.33 gives 79, not
        // 80.
        mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the view take whatever the indicators leave, so a showing
        // indicator shrinks it.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mHeaderLayout = new LoadingLayout(context, false);
        // Index 0 places the header above the refreshable view, even though it is added after it.
        addHeaderLayout(mHeaderLayout);
        mFooterLayout = new LoadingLayout(context, true);
        // The footer is appended last, below the refreshable view.
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes the view that scrolls inside this container; attrs are the container's own. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first content, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its last content, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    /** Places the top indicator; by default above the refreshable view. */
    protected void addHeaderLayout(View header) {
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends a refresh: both indicators are hidden again. */
    public void onRefreshComplete() {
        mRefreshing = false;
        // The direction and threshold flags are cleared so the next gesture starts fresh.
        mPullDirection = PULL_NONE;
        mPastThreshold = false;
        // Both indicators are reset, whichever one was showing.
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs, touches go straight to the children and no new pull can start.
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Each new gesture starts without a direction.
                mPullDirection = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a pull starts the gesture is intercepted. The child gets ACTION_CANCEL and
                // later moves come to onTouchEvent.
                if (mPullDirection == PULL_NONE && startPull(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch: follow it here so a pull can still start.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPullDirection = PULL_NONE;
                // Returning true on down keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPullDirection == PULL_NONE) {
                    startPull(ev);
                } else {
                    // dy is measured from the down point, not from the last move, so the distance
                    // includes the slop already travelled.
                    updatePull(ev.getY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // finishPull decides between a refresh and no refresh from the last updatePull.
                finishPull();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull ends like a short one: the indicators are hidden and no
                // callback fires.
                if (mPullDirection != PULL_NONE) {
                    onRefreshComplete();
                }
                return true;
        }
        return false;
    }

    /** Starts a pull when the drag is vertical, past the slop and the view is at that edge. */
    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        // The drag must exceed the slop and be more vertical than horizontal. With a slop of 8 px,
        // dy 10 and dx 12 is treated as horizontal.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        // A pull down needs the view at its top; a pull up needs it at its end.
        if (dy > 0 && isReadyForPullStart()) {
            mPullDirection = PULL_DOWN;
        } else if (dy < 0 && isReadyForPullEnd()) {
            mPullDirection = PULL_UP;
        } else {
            return false;
        }
        // The indicator appears with the same move that started the pull.
        updatePull(dy);
        return true;
    }

    private void updatePull(float dy) {
        // The distance is positive in the pull direction. Moving back past the down point makes it
        // negative, which stays below the threshold.
        float distance = mPullDirection == PULL_DOWN ? dy : -dy;
        // With a threshold of 120 px, 119 shows "pull" and 120 shows "release".
        mPastThreshold = distance >= mThreshold;
        LoadingLayout layout = mPullDirection == PULL_DOWN ? mHeaderLayout : mFooterLayout;
        if (mPastThreshold) {
            layout.releaseToRefresh();
        } else {
            layout.pullToRefresh();
        }
    }

    private void finishPull() {
        if (mPullDirection == PULL_NONE) {
            return;
        }
        // Released short of the threshold: the indicators are hidden and no callback fires.
        if (!mPastThreshold) {
            onRefreshComplete();
            return;
        }
        // mRefreshing is set before the callback, so a listener that calls onRefreshComplete right
        // away ends the refresh correctly.
        mRefreshing = true;
        if (mPullDirection == PULL_DOWN) {
            mHeaderLayout.refreshing();
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        } else {
            mFooterLayout.refreshing();
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
