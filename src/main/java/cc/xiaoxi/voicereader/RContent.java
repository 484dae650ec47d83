/*
 * A Serializable holder for one book's content: name, cover, authors, ISBN, a multi-language flag,
 * two language fields, and a list of page entries. Each ImageItem holds a name, an image, and two
 * text and two audio slots, numbered like Lang1 and Lang2. Both toString methods list their fields
 * for logging, but the outer one leaves out ISBN.
 */
package cc.xiaoxi.voicereader;

import java.io.Serializable;
import java.util.ArrayList;

public class RContent  implements Serializable{
    public String bookName;
    public String cover;
    public String author;
    public String audioAuthor;
    public boolean isMultiLanguage;
    public String ISBN;
    public String Lang1;
    public String Lang2;
    public ArrayList<ImageItem> images;

    @Override
    public String toString() {
        return "RContent{" +
                "bookName='" + bookName + '\'' +
                ", cover='" + cover + '\'' +
                ", author='" + author + '\'' +
                ", audioAuthor='" + audioAuthor + '\'' +
                ", isMultiLanguage=" + isMultiLanguage +
                ", Lang1='" + Lang1 + '\'' +
                ", Lang2='" + Lang2 + '\'' +
                ", images=" + images +
                '}';
    }

    public static class ImageItem implements Serializable {
        public String name;
        public String image;
        public String content1;
        public String content2;
        public String audio1;
        public String audio2;

        @Override
        public String toString() {
            return "ImageItem{" +
                    "name='" + name + '\'' +
                    ", image='" + image + '\'' +
                    ", content1='" + content1 + '\'' +
                    ", content2='" + content2 + '\'' +
                    ", audio1='" + audio1 + '\'' +
                    ", audio2='" + audio2 + '\'' +
                    '}';
        }
    }
}
