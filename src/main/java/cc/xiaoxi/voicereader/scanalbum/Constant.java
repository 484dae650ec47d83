/*
 * Shared request codes, storage paths and Intent extra keys used by the album-picking screen and
 * the screens that call it.
 */
package cc.xiaoxi.voicereader.scanalbum;

import android.os.Environment;

public class Constant {
	//请求照相返回值
    public static final int REQUEST_CODE_ON_CAMERA = 10004;
    //请求扫描本地返回值
    public static final int REQUEST_CODE_ON_SCAN_LOCALALBUM = 10005;
    //home路径
    public static final String PARENT_DIR_PATH	= Environment.getExternalStorageDirectory().getPath()+ "/XiaoXi/";
    //文件夹
    public static final String LOCAL_MEDIA_DIR		= PARENT_DIR_PATH + "Pictures/";
    //文件夹
    public static final String LOCAL_MEDIA_CACHE	= PARENT_DIR_PATH + "Cache/";
    //是否单选
    public static final String PARAMS_IS_RADIO = "isRadio";
    //相册对象
    public static final String PARAMS_ALBUM_BEAN = "AlbumBean";
    //图片列表
    public static final String PARAMS_PHOTO_LIST = "PhotoList";
    /**
     * Key for the single path returned when the picker runs in single-select mode.
     */
    public static final String PARAMS_SELECT_PHOTO_PATH = "SelectPhotoPath";
  	public static final String PARAMS_IS_UPLOAD_ACTIVITY = "isUploadActivity";
}
