/*
 * Grid adapter that shows a cover image and name for each BagItem. Each cover comes from the first
 * source that yields a picture: the item's bundled asset bitmap, then a cover.jpg under the book's
 * folder in Constant.FILE_PATH, then the item's cover URL loaded by the SimpleDraweeView.
 * doRefresh swaps in a new list and redraws. Rows are recycled through a tagged ViewHolder.
 */
package cc.xiaoxi.voicereader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.BagItem;
import cc.xiaoxi.voicereader.constant.Constant;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

public class PictureBookBagsGridviewAdapter extends BaseAdapter {
    private ArrayList<BagItem> bagItems;
    private Context context;

    public PictureBookBagsGridviewAdapter(Context context, ArrayList<BagItem> bagItems) {
        this.bagItems = bagItems;
        this.context = context;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show up
     * on the next redraw.
     */
    public void doRefresh(ArrayList<BagItem> bagItems){
       this.bagItems=bagItems;
       notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return bagItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the BagItem, so callers must index their own
        // list to get the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_picture_book_bags_gridview, null);
            viewHolder = new ViewHolder();
            viewHolder.iv = (SimpleDraweeView) convertView.findViewById(R.id.item_gradview_iv);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.item_gradview_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getAssetsBitmap is tried first, so a bundled image always wins over any downloaded file
        // or URL.
        Bitmap b = bagItems.get(position).getAssetsBitmap();
        if (b != null) {
            viewHolder.iv.setImageBitmap(b);
        } else {
            // For bookID 42 the path is Constant.FILE_PATH followed by "42/cover.jpg", so
            // FILE_PATH needs its own trailing separator.
            String coverLocalUrl = Constant.FILE_PATH + bagItems.get(position).getBookID() + "/cover.jpg";
            // A cover that is missing or fails to decode falls back to the URL.
            Bitmap bb = new File(coverLocalUrl).exists() ? BitmapFactory.decodeFile(coverLocalUrl) : null;
            if (bb != null) {
                viewHolder.iv.setImageBitmap(bb);
            } else {
                String coverUrl = bagItems.get(position).getCoverUrl();
                // Only reached when neither the asset bitmap nor the local file gave a picture.
                // SimpleDraweeView then loads the remote image itself.
                viewHolder.iv.setImageURI(Uri.parse(coverUrl));
            }
        }
        viewHolder.tv.setText(bagItems.get(position).getBookName());
        return convertView;
    }

    /**
     * Static so each holder keeps no reference to the adapter. It is filled once per inflated cell
     * and reused through the view tag.
     */
    static class ViewHolder {
        SimpleDraweeView iv;
        TextView tv;
    }
}
