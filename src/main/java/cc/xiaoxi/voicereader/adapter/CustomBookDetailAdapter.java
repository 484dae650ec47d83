/*
 * List adapter for the pages of a CustomBook, one row per entry in customBook.items, with row 0
 * labelled as the cover. Each row shows a play or stop button only when a recorded audio file
 * exists, and uses the page's photo, if any, as the background of its camera view. Clicks are not
 * handled here. They are passed by row position to a single registered callback, which does the
 * playing, recording or photo taking and then calls doFresh or notifyDataSetChanged to redraw.
 */
package cc.xiaoxi.voicereader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.utils.LogUtils;

import java.io.File;

public class CustomBookDetailAdapter extends BaseAdapter {

    private Context context;
    private CustomBook customBook;
    private LayoutInflater inflater;

    /**
     * Every method receives the list position, which is also the index into customBook.items.
     */
    public interface CustomBookDetailAdapterCallBack {
        void playAudio(int whichPosition);//播放音频
        void startRecord(int whichPosition);//开始录制
        void takePhoto(int whichPostion);//拍照
    }


    /**
     * Null until addCustomBookDetailAdapterCallBack is called. Until then, button clicks do
     * nothing.
     */
    CustomBookDetailAdapterCallBack mCustomBookDetailAdapterCallBack;

    public CustomBookDetailAdapter(Context context, CustomBook customBook) {
        this.context = context;
        this.customBook = customBook;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole book reference, so rows reflect its current items, voice paths and
     * isPlaying flags.
     */
    public void doFresh(CustomBook customBook) {
        this.customBook = customBook;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // customBook must not be null, because the count and every row come straight from its
        // items list.
        return customBook.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row data is read directly from items. getItem and getItemId supply nothing useful, so
        // callers index customBook.items themselves.
        final CustomBook.Item  itemDetail =  customBook.items.get(position);
        LogUtils.i("itemDetail="+itemDetail.toString());
        ViewHolder vHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custombook_item, parent, false);
            vHolder = new ViewHolder(convertView);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // Page labels are the raw position: position 0 shows the cover string, and position 3
        // shows "3".
        if (position == 0) {
            vHolder.pageView.setText(context.getResources().getText(R.string.cover));
        } else {
            vHolder.pageView.setText(""+position);
        }
        String audiopath = itemDetail.voicePath;
        // Both checks are needed: a path can be stored before its file exists, and a file can be
        // deleted later. Either case hides the button.
        if (!TextUtils.isEmpty(audiopath) && new File(audiopath).exists()) {
            vHolder.readBtn.setVisibility(View.VISIBLE);
            boolean isPlaying = itemDetail.isPlaying;
            // The adapter only reads isPlaying. The callback owner must set it and refresh for the
            // icon to switch between stop and read.
            if (isPlaying) {
                vHolder.readBtn.setBackgroundResource(R.mipmap.stop);
            } else {
                vHolder.readBtn.setBackgroundResource(R.mipmap.read);
            }
        } else {
            vHolder.readBtn.setVisibility(View.GONE);
        }
        // With no cover path or a failed decode the row shows the camera background, never a
        // recycled row's photo.
        vHolder.takePhotoBtn.setBackgroundResource(R.mipmap.icon_camera_bg);
        if (!TextUtils.isEmpty(itemDetail.coverPath)) {
            Bitmap b = BitmapFactory.decodeFile(itemDetail.coverPath);
            if(b!=null) {
                // The decoded bitmap replaces the camera background set just above, so a good
                // photo turns the whole view into that photo.
                BitmapDrawable bd = new BitmapDrawable(b);
                vHolder.takePhotoBtn.setBackground(bd);
            }
        }
        // Listeners are set on every bind rather than once per holder, so a recycled row's buttons
        // report its new position and not the one it was first built for.
        vHolder.readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomBookDetailAdapterCallBack != null) {
                    mCustomBookDetailAdapterCallBack.playAudio(position);
                }
            }
        });
        vHolder.voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomBookDetailAdapterCallBack != null) {
                    mCustomBookDetailAdapterCallBack.startRecord(position);
                }
            }
        });
        vHolder.takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomBookDetailAdapterCallBack != null) {
                    mCustomBookDetailAdapterCallBack.takePhoto(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one callback only. A second call replaces the first.
     */
    public void addCustomBookDetailAdapterCallBack(CustomBookDetailAdapterCallBack mCustomBookDetailAdapterCallBack) {
        this.mCustomBookDetailAdapterCallBack = mCustomBookDetailAdapterCallBack;
    }

    /**
     * Created once per inflated row and stored as its tag, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        public TextView pageView;
        public Button voiceBtn;
        public Button readBtn;
        /**
         * Typed as ImageView, although it acts as the photo button. Its background, not its image,
         * shows the page photo.
         */
        public ImageView takePhotoBtn;

        public ViewHolder(View view) {
            pageView = (TextView) view.findViewById(R.id.custombook_item_page_textview);
            voiceBtn = (Button) view.findViewById(R.id.custombook_item_voice_btn);
            readBtn = (Button) view.findViewById(R.id.custombook_item_read_btn);
            takePhotoBtn = (ImageView) view.findViewById(R.id.custombook_item_cover_view);
        }
    }
}
