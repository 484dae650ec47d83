/*
 * Pairs an advertisement id and image with the book it promotes.
 */
package cc.xiaoxi.voicereader.bean;

public class ADBookBean extends BaseBean {
    public int adId;
    public String adImage;
    public BookBean book;

}
