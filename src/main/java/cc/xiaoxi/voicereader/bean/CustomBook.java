/*
 * User-made book kept in the custom_book table: id, name, local cover path, ISBN, zip path, and an
 * ordered list of page items, each with image and voice paths.
 */
package cc.xiaoxi.voicereader.bean;

import com.litesuits.orm.db.annotation.Table;

import java.util.ArrayList;

@Table("custom_book")
public class CustomBook extends BaseBean{

    public String bookId;
    public String bookName;
    public String coverLoaclUrl;
    public ArrayList<Item> items;
    public String zipUrl;
    public String ISBN;


    public static class Item extends BaseBean{
        public String coverPath;
        public String voicePath;
        public boolean isPlaying;
        public int page;

    }

}
