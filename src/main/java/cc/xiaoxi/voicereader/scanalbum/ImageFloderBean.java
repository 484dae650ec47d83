package cc.xiaoxi.voicereader.scanalbum;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture folder of the album picker and the image paths found in it.
 */
public class ImageFloderBean {
    private String dirName;
    private String dirPath;
    private String coverImagePath;
    /**
     * Starts empty and is never null.
     */
    private List<String> imageListData = new ArrayList<String>();

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    /**
     * Adds one image path to the folder.
     */
    public void setImageData(String imagePath) {
        // Appends. The same path added twice is listed twice.
        imageListData.add(imagePath);
    }

    /**
     * The live list; callers may change it.
     */
    public List<String> getImageListData() {
        return imageListData;
    }
}
