package cc.xiaoxi.voicereader.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.xiaoxi.voicereader.R;

/**
 * Pull-to-refresh around a ListView. The top indicator lives in the list's one header row, so
 * item clicks report adapter positions plus one.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // Not the container's id from the layout: findViewById must find the container.
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * The indicator is not added to the list directly. It goes into a row inflated from
     * pull_to_refresh_header, and that row becomes the list's only header.
     */
    @Override
    protected void addHeaderLayout(View header) {
        ListView listView = getRefreshableView();
        // Inflated against the list without attaching, so the row gets list-row layout params.
        // addHeaderView attaches it below.
        ViewGroup row = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.pull_to_refresh_header, listView, false);
        row.addView(header);
        // Not selectable, so a tap on the indicator row reaches no item listener. The row still
        // holds position 0, which shifts every item by one.
        listView.addHeaderView(row, null, false);
    }
}
