package cc.xiaoxi.voicereader.view.dialog;

/**
 * A dialog with one text box. CustomBookDetailActivity only declares a Builder field so far.
 */
public class InputDialog {

    public static class Builder {
    }
}
