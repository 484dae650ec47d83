package cc.xiaoxi.voicereader.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull-to-refresh over a list or grid: ready at the top when the first item shows in full, at the
 * end when the last one does (an empty or not yet laid out view is ready both ways).
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        // getCount counts adapter items and getChildCount counts laid-out views. Either being zero
        // counts as ready.
        if (view.getCount() == 0 || view.getChildCount() == 0) {
            return true;
        }
        // getChildAt(0) is the first visible child, not adapter item 0.
        View first = view.getChildAt(0);
        // The top must not be scrolled under the padding; a partly hidden first item is not ready.
        return view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        if (view.getCount() == 0 || view.getChildCount() == 0) {
            return true;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        // Both checks are needed: the last item can be visible yet cut off at the bottom.
        return view.getLastVisiblePosition() >= view.getCount() - 1
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
