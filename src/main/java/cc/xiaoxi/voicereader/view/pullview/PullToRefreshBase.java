package cc.xiaoxi.voicereader.view.pullview;

/**
 * The home screen's pull view as it is used: pull down refreshes, pull up loads more. The widget
 * itself is view.pulltorefresh's; see PullToRefreshGridView here.
 */
public interface PullToRefreshBase {

    /**
     * One listener serves both directions. Either pull is ended by the same onRefreshComplete.
     */
    interface OnRefreshListener {
        /** Pulled down at the top and released. */
        void onRefresh();

        /** Pulled up at the end and released. */
        void onLoading();
    }

    void setOnRefreshListener(OnRefreshListener listener);

    /** Ends the refresh or load started by a pull. */
    void onRefreshComplete();
}
