/*
 * Typed reply for a paged book listing. Its data payload holds the category, the page index, a
 * number field, the total page count, and the books on that page.
 */
package cc.xiaoxi.voicereader.bean;

import java.util.ArrayList;

public class BookPageBean extends BaseResponse<BookPageBean.Data> {


    public static class Data extends BaseBean{
        public BookTypeBean bookType;


        @Override
        public String toString() {
            return "Data{" +
                    "bookType=" + bookType +
                    ", page=" + page +
                    ", number=" + number +
                    ", totalPages=" + totalPages +
                    ", content=" + content +
                    '}';
        }

        /**
         * These values are filled from the server reply; toString prints them after bookType.
         */
        public int page;
        public int number;
        public int totalPages;
        public ArrayList<BookBean> content;

    }
}
