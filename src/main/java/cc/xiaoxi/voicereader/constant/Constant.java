/*
 * Shared constants: the database and book storage paths under external storage, the display size
 * holders, a request code, intent extra and broadcast action names, and request parameter keys.
 */
package cc.xiaoxi.voicereader.constant;

import android.os.Environment;

public class Constant {
    /**
     * The external-storage paths are computed once, when the class loads.
     */
    public static final String DB_NAME =Environment.getExternalStorageDirectory().getAbsolutePath()
            +"/Lumora/vr/vr.db";

    /**
     * Mutable and starting at 0; they hold the screen size only after some code assigns them.
     */
    public static int DISPLAY_WIDTH = 0;
    public static int DISPLAY_HEIGHT = 0;

    public static final int CODE_BOOKDETAIL = 10001;
    public static final String  EXTRA_BOOKBEAN="BookBean";

    public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Each custom book uses FILE_PATH + bookId as its folder, and its zip is written beside it as
     * bookId.zip.
     */
    public static final String FILE_PATH = SD_CARD + "/Lumora/vr/books/";
    public static final String LOCAL_MEDIA_CACHE = SD_CARD + "/Lumora/cache/";

    /**
     * The keys used for request parameters and stored flags.
     */
    public static final String PARAMS_PAGEINDEX = "pageIndex";
    public static final String PARAMS_PAGESIZE  = "pageSize";
    public static final String PARAMS_TYPEID  = "typeId";
    public static final String PARAMS_NAME  = "name";
    public static final String PARAMS_LOGO  = "logo";
    public static final String PARAMS_ORDERID  = "orderId";
    public static final String PARAMS_BOOKNAME  = "bookName";
    public static final String PARAMS_GCTYPE  = "GCType";
    public static final String PARAMS_DEVID="devId";
    public static final String PARAMS_CUSTOMERID   = "customerId";
    public static final String KEY_ISGOTO_MAINACTIVITY = "isGotoMainActivity";
    /**
     * BooknameFragment broadcasts this action after a successful save.
     */
    public static final String ACTION_SLIDINGMENU_TOGGLE="ACTION_SLIDINGMENU_TOGGLE";

}
