/*
 * Lists the device's JPEG and PNG images in a grid and returns the user's choice to the caller.
 * scanImage reads MediaStore on a worker thread and groups the paths into dirMap by parent
 * directory, plus one combined entry keyed by the content URI's path. It then posts
 * MSG_SCAN_FINISH to the main thread, where the combined entry is loaded into the grid. Grid cell
 * 0 opens the camera and the other cells toggle paths in selectedList, one at a time when isRadio
 * is set. A photo returned from the camera is added to the selection and confirmed at once.
 */
package cc.xiaoxi.voicereader.scanalbum;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.utils.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ScanLocalAlbumActivity extends SimpleCameraActivity {
    private final int           MSG_SCAN_FINISH = 1;
    private GridView            dataView;
    private DataAdapter         dataAdapter;
    private AlbumBean           albumBean                           = null;
    private boolean             isRadio                             = false;
    public ArrayList<String>    selectedList                        = new ArrayList<String>();
    public String               selectedPath                        = null;
    /**
     * Besides being the query target, its path is the dirMap key of the combined all-images entry.
     */
    private Uri	                rootImageUri		                = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
    /**
     * Maps a directory's absolute path to its folder entry. The scan thread fills it and the
     * handler reads it only after the finish message.
     */
    private HashMap<String,ImageFloderBean> dirMap	                = new HashMap<String,ImageFloderBean>(); 
    /**
     * Created while the activity is being built, so messages are handled on the main thread where
     * the adapter may be touched. Passing true makes setData insert the camera cell.
     */
    private Handler handler 		= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SCAN_FINISH:
				dataAdapter.setData(dirMap.get(rootImageUri.getPath()), true);
				break;
			}
		}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays false, meaning multi-select, when the caller sends no flag.
        isRadio = getIntent().getBooleanExtra(Constant.PARAMS_IS_RADIO, isRadio);
        albumBean = (AlbumBean) getIntent().getSerializableExtra(Constant.PARAMS_ALBUM_BEAN);
       // 获取从本地选中的图片列表，用于回显
        selectedList = getIntent().getStringArrayListExtra(Constant.PARAMS_PHOTO_LIST);
  
      if (selectedList == null) {
    	    selectedList = new ArrayList<String>();
      }
      for (int i=0;i<selectedList.size();i++){
    	  LogUtils.i(TAG+":selectedList="+selectedList.get(i));  
      }
        scanImage();
    }

    public int getContentViewResId() {
        return R.layout.activity_scan_localalbum;
    }

    public void initActivity() {
        dataAdapter = new DataAdapter(this);
        dataView = (GridView) findViewById(R.id.activity_scan_localalbum_content_grid);
        dataView.setAdapter(dataAdapter);
    }

    
	public void onBack(View view){
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
    public void onConfirm(View view) {

        // An empty selection leaves the screen open with a hint.
        if (selectedList == null || selectedList.size() <= 0) {
            ToastUtils.showShort( R.string.scanalbum_data_not_null);
            return;
        }
        // Single-select mode returns the chosen path, multi-select mode the chosen list.
        if (isRadio) {
            Intent intent = getIntent();
            intent.putExtra(Constant.PARAMS_SELECT_PHOTO_PATH, selectedPath);
            setResult(RESULT_OK, intent);
          
        } else {
            // putStringArrayListExtra returns the same Intent, so it can be passed straight to
            // setResult.
            setResult(RESULT_OK, getIntent().putStringArrayListExtra(Constant.PARAMS_PHOTO_LIST, selectedList));
        }
        finish();
    }
  
    /**
     * 扫描图片
     * */
    private void scanImage(){
    	// Without mounted storage no scan runs, and the grid stays empty because the adapter has
    	// no folder.
    	if (!Environment.getExternalStorageState()
 				.equals(Environment.MEDIA_MOUNTED)) {
 			ToastUtils.showShort( R.string.scanalbum_storage_not_exist);
 			return;
 		}
    	
    	new Thread(new Runnable() {//开启线程来扫描图片
    		@Override
    		public void run() {
    			showLoadDialog();
    			ImageFloderBean  allImageFloder = new ImageFloderBean();
    			allImageFloder.setDirName(getResources().getString(R.string.scanalbum_all_pictures));
    			allImageFloder.setDirPath(rootImageUri.getPath());	
    			// The combined entry is registered before the query, so it exists even when no
    			// rows match.
    			dirMap.put(rootImageUri.getPath(), allImageFloder);
    			
    			String coverImage	= null;
    			ContentResolver mContentResolver = getContentResolver();//获取内容解析者
    			//查询的图片信息
    			Cursor mCursor = mContentResolver.query(rootImageUri, null,
    					MediaStore.Images.Media.MIME_TYPE + "=? or "
    							+ MediaStore.Images.Media.MIME_TYPE + "=?",
    							new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
    			while(mCursor.moveToNext()){
    				String imagePath =mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
     				if(coverImage==null){
    				    coverImage	= imagePath;
    				}
     				// An image whose path has no parent is left out of both its folder and the
     				// combined list.
     				File parentFile =		new File(imagePath).getParentFile();
    				if(parentFile!=null){
     					String dirPath = 		parentFile.getAbsolutePath();
    					ImageFloderBean imageFloder = null;
    					// The first image seen in a new directory becomes that folder's cover and
    					// name source. Each image is then appended to its folder and to the
    					// combined list.
    					if(dirMap.containsKey(dirPath)){
    						imageFloder 		= dirMap.get(dirPath);
    					}else{
    						imageFloder 		= new ImageFloderBean();
    						imageFloder.setDirPath(dirPath);
        					imageFloder.setCoverImagePath(imagePath);
							imageFloder.setDirName(parentFile.getName());
        					dirMap.put(dirPath, imageFloder);
    					}
    					imageFloder.setImageData(imagePath);
    					allImageFloder.setImageData(imagePath);
    				}
    			}
    			mCursor.close();
    			//通过handle的形式在主线程中刷新UI	
    			handler.sendEmptyMessage(MSG_SCAN_FINISH);
    			closeLoadDialog();	
    		}
    	}).start();
    }
    
    class DataAdapter extends SimpleAdapter {
    	ImageFloderBean imageFloderBean;
    	boolean isAll	 						= false;
    	ViewHolder vHolder						= null;
        public DataAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // With the camera cell present, the count includes the "ALL" placeholder stored at
            // index 0.
            return imageFloderBean==null ? 0:imageFloderBean.getImageListData().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Because setData stores "ALL" at index 0, positions map straight onto the list:
            // position 3 shows list entry 3, the third image.
            return position == 0 && isAll ? getAddView(convertView) : getContentView(position, convertView);
        }
        private View getAddView(View convertView) {
            View view = layoutInflater.inflate(R.layout.local_album_grid_item_add,
                    null);
            // The "ALL" tag marks this view so getContentView will not reuse it as a tile. The
            // camera cell is inflated fresh on every call.
            view.setTag("ALL");
            ImageView addView = (ImageView) view.findViewById(R.id.local_album_grid_item_add_btn);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCameraActivity();
                }
            });
            return view;
        }

        private View getContentView(final int position, View convertView) {
        	// A recycled camera cell has a String tag, not a ViewHolder, so it is replaced by a
        	// newly inflated tile.
        	if (convertView == null||convertView.getTag().equals("ALL")) {
        		convertView = layoutInflater.inflate(R.layout.local_album_grid_item, null);
        		vHolder = new ViewHolder(convertView);
        		convertView.setTag(vHolder);
        	}else{
        		vHolder = ((ViewHolder)convertView.getTag());
        	}
            // The list holds filesystem paths, so the scheme prefix turns them into URIs the image
            // view can load.
            vHolder.image.setImageURI(Uri.parse("file://"+imageFloderBean.getImageListData().get(position)));
            // The listener is removed while a recycled row's check state is restored and set
            // after, so redrawing the rows doesn't run the select logic again.
            vHolder.add.setOnCheckedChangeListener(null);
            if (selectedList.contains(imageFloderBean.getImageListData().get(position))) {
                // A translucent black filter dims selected tiles.
                vHolder.image.setColorFilter(Color.parseColor("#77000000"));
                vHolder.add.setChecked(true);
            } else {
                vHolder.image.setColorFilter(null);
                vHolder.add.setChecked(false);
            }
            vHolder.add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isRadio) {
                        radioSelect(isChecked, position);
                    } else {
                        multipleSelect(isChecked, position);
                    }
                    // A full redraw is needed in single-select mode so the previously checked tile
                    // shows as unchecked.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * The list is cleared first, so at most one path stays selected. Checking A then B leaves
         * [B] with selectedPath B; unchecking B leaves an empty list and a null path.
         */
        private void radioSelect(boolean isChecked, int position) {
            selectedList.clear();
            if (isChecked) {
                if (!selectedList.contains(imageFloderBean.getImageListData().get(position))) {
                    selectedList.add(imageFloderBean.getImageListData().get(position));
                }
                selectedPath = imageFloderBean.getImageListData().get(position);
            } else {
                selectedPath = null;
            }
        }

        /**
         * Duplicates are not added. Unchecking clears selectedPath even if other paths remain, but
         * in this mode onConfirm returns the list, not the path.
         */
        private void multipleSelect(boolean isChecked, int position) {
            if (isChecked) {
                if (!selectedList.contains(imageFloderBean.getImageListData().get(position))) {
                    selectedList.add(imageFloderBean.getImageListData().get(position));
                    selectedPath = imageFloderBean.getImageListData().get(position);
                }
            } else {
                selectedList.remove(imageFloderBean.getImageListData().get(position));
                selectedPath = null;
            }
        }
        /**
         * The placeholder is inserted into the given folder's own list, the one held in dirMap,
         * shifting every image up by one index.
         */
        private void setData(ImageFloderBean imageFloderBean,boolean isAll){
        	if(this.imageFloderBean==null){
        		this.imageFloderBean	= new ImageFloderBean();
        	}
        	this.isAll	= isAll;
        	this.imageFloderBean	= imageFloderBean;
        	if(isAll){
        		this.imageFloderBean.getImageListData().add(0, "ALL");
        	}
            dataAdapter.notifyDataSetChanged();
        }
        
    }

    class ViewHolder {
        SimpleDraweeView image;
        CheckBox add;
        public ViewHolder(View convertView){
        	image = (SimpleDraweeView) convertView.findViewById(R.id.local_album_grid_item_image);
        	add = (CheckBox) convertView.findViewById(R.id.local_album_grid_item_add);
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, so a cancelled camera leaves the selection
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍摄图片后返回
			case Constant.REQUEST_CODE_ON_CAMERA:		
				//获取相机返回的图片
				selectedList.add(imageFileUri.getPath());
				selectedPath = imageFileUri.getPath();
				//点击完成按钮
				onConfirm(null);
				break;	
			}
		}
	}
}
