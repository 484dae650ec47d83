package cc.xiaoxi.voicereader.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments: inflates the subclass's layout into mView and calls initFragment, before
 * onActivityCreated. The root view reports its touches to onTouch.
 */
public abstract class SimpleFragment extends Fragment implements View.OnTouchListener {

    public View mView;
    public LayoutInflater mInflater;

    public abstract int getContentViewResId();

    public abstract void initFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to container.
        mView = inflater.inflate(getContentViewResId(), container, false);
        // Every touch on the root goes to the subclass's onTouch. Its return value decides whether
        // the touch is consumed.
        mView.setOnTouchListener(this);
        // initFragment runs after mView is set, so subclasses find their views through mView.
        initFragment();
        return mView;
    }
}
