/*
 * Holds endpoint URL constants for login, firmware, device, user info and profile update, image
 * upload, book listing, categories, storage credentials, home data, search, ISBN lookup and
 * sharing. The book endpoints end in a numeric code after a shared path. BASE_URL is concatenated
 * for the home, search and ISBN endpoints. API_ISBN is the endpoint BooknameFragment posts to when
 * it looks up a title.
 */
package cc.xiaoxi.voicereader.constant;

/**
 * All members are compile-time string constants, so the class is only ever read statically.
 */
public class Api {
    /**
     * app根目录
     */
    public  static final String BASE_URL = "http://book.lumora.example/picturebook/api/";
    /**
     * 登陆
     */
    public static final String API_LOGIN=  "http://app.lumora.example/rom/api/161";

    /**
     * 获取固件信息
     */
    public static final String API_RES = "http://app.lumora.example/rom/api/102";
    /**
     * 获取设备信息，主要是customerId
     */
    public static final String DEV_ADMIN = "http://app.lumora.example/rom/api/146";

    /**
     * 获取用户信息接口
     */
    public static final String API_USER_INFO = "http://app.lumora.example/rom/api/107";

            /**
             *修改 用户信息
             */
    public static final String API_MODIFY_USER = "http://app.lumora.example/rom/api/108";
    /**
     * 上传图片接口
     */
    public static final String API_UP_IMAGE = "http://app.lumora.example/rom/appUpload/10";

    /**
     * 获取书籍的接口
     */
    public static final String API_PAGES = "http://book.lumora.example/picturebook/api/102";

    /**
     *获取广查分类
     */
    public static final String API_GCTYPE = "http://book.lumora.example/picturebook/api/105";
    /**
     * 获取阿里云地址，账号等。用于zip包上传
     */
    public static final String API_OSS = "http://book.lumora.example/picturebook/api/104";
    /**
     * 获取书籍信息
     */
    public static final String API_HOME = Api.BASE_URL + "100";

    /**
     * 搜索
     */
    public static final String API_SEARCH=BASE_URL+"106";

    /**
     * 用户自定义书籍  根据ISBN获取 书籍名称
     */
    public static final String API_ISBN=BASE_URL+"107";
    
    /**
     * 分享
     */
    public static final String API_SHARE="http://book.lumora.example/picturebook/common/share/a/?";

}
