/*
 * Drives one pull indicator through its states: pullToRefresh and releaseToRefresh show the arrow
 * upright or turned, refreshing swaps the arrow for a spinner, and reset hides the whole layout.
 * The fromEnd flag picks the arrow image and the set of labels for the bottom indicator instead of
 * the top one; show is the shared step that makes the layout visible and chooses arrow or spinner.
 */
package cc.xiaoxi.voicereader.view.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.xiaoxi.voicereader.R;

/**
 * The indicator above (or below) a pull-to-refresh view: an arrow or a spinner and a label.
 * Hidden until a pull starts.
 */
class LoadingLayout extends FrameLayout {
    private final boolean mFromEnd;
    private final ImageView mImage;
    private final ProgressBar mProgress;
    private final TextView mText;

    LoadingLayout(Context context, boolean fromEnd) {
        super(context);
        mFromEnd = fromEnd;
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, true);
        mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mText = (TextView) findViewById(R.id.pull_to_refresh_text);
        // Up arrow for the bottom indicator, down arrow for the top one; releaseToRefresh turns
        // either by 180 degrees.
        mImage.setImageResource(fromEnd ? R.mipmap.pulltorefresh_up_arrow : R.mipmap.pulltorefresh_down_arrow);
        reset();
    }

    void pullToRefresh() {
        show(false);
        mImage.setRotation(0);
        mText.setText(mFromEnd ? R.string.pull_to_refresh_from_bottom_pull_label
                : R.string.pull_to_refresh_pull_label);
    }

    void releaseToRefresh() {
        show(false);
        mImage.setRotation(180);
        mText.setText(mFromEnd ? R.string.pull_to_refresh_from_bottom_release_label
                : R.string.pull_to_refresh_release_label);
    }

    void refreshing() {
        // The arrow's rotation is left as it was since the arrow is hidden now; reset sets it back
        // to 0.
        show(true);
        mText.setText(mFromEnd ? R.string.pull_to_refresh_from_bottom_refreshing_label
                : R.string.pull_to_refresh_refreshing_label);
    }

    void reset() {
        setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mImage.setRotation(0);
    }

    private void show(boolean busy) {
        setVisibility(View.VISIBLE);
        mImage.setVisibility(busy ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
