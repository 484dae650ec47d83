package cc.xiaoxi.voicereader.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import cc.xiaoxi.voicereader.R;

/**
 * Pull-to-refresh around a GridView. The GridView takes the attributes written on this view in
 * the layout (numColumns, spacing...).
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The base builds its inner view here. The grid gets every attribute from the layout, this
     * view's own id included, and setId then replaces that id.
     */
    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // Not the container's id from the layout: findViewById must find the container.
        gridView.setId(R.id.gridview);
        return gridView;
    }
}
