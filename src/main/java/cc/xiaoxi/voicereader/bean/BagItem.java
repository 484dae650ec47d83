/*
 * Plain mutable holder for one book entry: its id, name, zip URL, cover URL, an in-memory Bitmap
 * and an isAssets flag. The constructor sets every field, and each field has a getter and a
 * setter.
 */
package cc.xiaoxi.voicereader.bean;

import android.graphics.Bitmap;

public class BagItem {
    private String bookID;
    private String bookName;
    private String zipUrl;
    private String coverUrl;
    private Bitmap assetsBitmap;
    private boolean isAssets;

    /**
     * The parameters run id, name, zip URL, cover URL, bitmap, flag. zipUrl is the third parameter
     * although it is assigned second, so callers must follow the parameter order, not the body.
     */
    public BagItem(String bookID, String bookName,String zipUrl, String coverUrl, Bitmap assetsBitmap, boolean isAssets) {
        this.bookID = bookID;
        this.zipUrl=zipUrl;
        this.bookName = bookName;
        this.coverUrl = coverUrl;
        this.assetsBitmap = assetsBitmap;
        this.isAssets = isAssets;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Bitmap getAssetsBitmap() {
        return assetsBitmap;
    }

    public void setAssetsBitmap(Bitmap assetsBitmap) {
        this.assetsBitmap = assetsBitmap;
    }

    public boolean isAssets() {
        return isAssets;
    }

    /**
     * The boolean property pairs the getter isAssets with the setter setAssets, following bean
     * naming for booleans.
     */
    public void setAssets(boolean assets) {
        isAssets = assets;
    }
}
