/*
 * Abstract BaseAdapter base that keeps the Context and a LayoutInflater built from it for
 * subclasses; setData is an empty hook subclasses may override.
 */
package cc.xiaoxi.voicereader.scanalbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class SimpleAdapter extends BaseAdapter {


    public Context context = null;

    public LayoutInflater layoutInflater = null;



    public SimpleAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }



    public <T> void setData(T mData){};

}
