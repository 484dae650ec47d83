/*
 * Exposes the shared pull-to-refresh grid through the home screen's own PullToRefreshBase
 * interface. It keeps the parent's view creation and layout handling unchanged and adds only a
 * translation of the listener, so callers never see the widget's generic listener types.
 */
package cc.xiaoxi.voicereader.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * view.pulltorefresh's grid under the home screen's listener: pull down calls onRefresh, pull up
 * calls onLoading.
 */
public class PullToRefreshGridView extends cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshGridView
        implements PullToRefreshBase {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        // The overload that takes an OnRefreshListener2 comes from the widget's base class; this
        // adapter wraps the home listener and ignores refreshView, since onRefresh and onLoading
        // take no arguments.
        setOnRefreshListener(new OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshBase<GridView> refreshView) {
                listener.onRefresh();
            }

            @Override
            public void onPullUpToRefresh(
                    cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshBase<GridView> refreshView) {
                listener.onLoading();
            }
        });
    }
}
