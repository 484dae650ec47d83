/*
 * Describes one catalog book: cover, reader and author, description text, name, type, download
 * URL, id, download flag and count, category, and description images. The LiteOrm annotation
 * stores it in the book table. Callers can read the public fields directly or go through the
 * getter and setter pairs. The full constructor leaves localPath and downs unset, so they start as
 * null and 0.
 */
package cc.xiaoxi.voicereader.bean;

import com.litesuits.orm.db.annotation.Table;

import java.util.ArrayList;

@Table("book")
public class BookBean extends BaseBean {

    public String coverUrl;
    public String voiceAuthor;
    public String author;
    public String desText;
    public String bookName;
    public int type;
    public String downUrl;
    public int bookId;
    /**
     * isDown is an int flag with two accessor pairs, isDown/setDown and getIsDown/setIsDown, that
     * read and write this same field.
     */
    public int isDown;
    public long downs;


    public BookTypeBean bookType;
    public ArrayList<String> desImage;

    public String localPath;


    /**
     * Takes every field except localPath and downs; the list and the category object are kept by
     * reference.
     */
    public BookBean(String coverUrl, String voiceAuthor, String author, String desText, String bookName, int type, String downUrl, int bookId, int isDown, BookTypeBean bookType, ArrayList<String> desImage) {
        this.coverUrl = coverUrl;
        this.voiceAuthor = voiceAuthor;
        this.author = author;
        this.desText = desText;
        this.bookName = bookName;
        this.type = type;
        this.downUrl = downUrl;
        this.bookId = bookId;
        this.isDown = isDown;
        this.bookType = bookType;
        this.desImage = desImage;
    }

    /**
     * The no-argument constructor lets reflection-based code build an empty instance and then fill
     * in its fields.
     */
    public BookBean() {
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVoiceAuthor() {
        return voiceAuthor;
    }

    public void setVoiceAuthor(String voiceAuthor) {
        this.voiceAuthor = voiceAuthor;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesText() {
        return desText;
    }

    public void setDesText(String desText) {
        this.desText = desText;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * Returns the raw int flag, not a boolean, despite the is-prefix.
     */
    public int isDown() {
        return isDown;
    }

    public void setDown(int down) {
        isDown = down;
    }

    public BookTypeBean getBookType() {
        return bookType;
    }

    public void setBookType(BookTypeBean bookType) {
        this.bookType = bookType;
    }

    public ArrayList<String> getDesImage() {
        return desImage;
    }

    public void setDesImage(ArrayList<String> desImage) {
        this.desImage = desImage;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getIsDown() {
        return isDown;
    }

    public void setIsDown(int isDown) {
        this.isDown = isDown;
    }

    public long getDowns() {
        return downs;
    }

    public void setDowns(long downs) {
        this.downs = downs;
    }

    /**
     * The string leaves out localPath and downs and wraps the int type in quotes as though it were
     * text.
     */
    @Override
    public String toString() {
        return "BookBean{" +
                "coverUrl='" + coverUrl + '\'' +
                ", voiceAuthor='" + voiceAuthor + '\'' +
                ", author='" + author + '\'' +
                ", desText='" + desText + '\'' +
                ", bookName='" + bookName + '\'' +
                ", type='" + type + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", bookId=" + bookId +
                ", isDown=" + isDown +
                ", bookType=" + bookType +
                ", desImage=" + desImage +
                '}';
    }
}
