package cc.xiaoxi.voicereader.scanalbum;

import java.io.Serializable;

/**
 * One photo of an AlbumBean. Serializable because AlbumBean travels in Intents.
 */
public class PhotoBean implements Serializable {
    /**
     * A fixed id keeps serialized copies readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;
}
