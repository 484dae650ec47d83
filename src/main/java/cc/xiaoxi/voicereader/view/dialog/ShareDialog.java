/*
 * Builds a full-width sheet anchored to the bottom of the screen with two share choices. The
 * Builder keeps the activity, the cancel setting and one listener per choice; create inflates
 * share_dialog_layout, sets the window's gravity and width, and wires each choice through bind,
 * which dismisses the dialog before calling its listener with the tapped view's id.
 */
package cc.xiaoxi.voicereader.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cc.xiaoxi.voicereader.R;

/**
 * Share picker at the bottom of the screen: WeChat or Weibo. A choice closes the dialog and then
 * calls its listener.
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Activity activity;
        private final boolean cancelable;
        private DialogInterface.OnClickListener weiboClickListener;
        private DialogInterface.OnClickListener weixinClickListener;

        /**
         * cancelable: whether back and a touch outside close the dialog.
         */
        public Builder(Activity activity, boolean cancelable) {
            this.activity = activity;
            this.cancelable = cancelable;
        }

        public Builder setWeiboClickListener(DialogInterface.OnClickListener listener) {
            weiboClickListener = listener;
            return this;
        }

        public Builder setWeixinClickListener(DialogInterface.OnClickListener listener) {
            weixinClickListener = listener;
            return this;
        }

        public ShareDialog create() {
            // The activity both themes the dialog and supplies the inflater below.
            final ShareDialog dialog = new ShareDialog(activity, R.style.Dialog);
            View view = activity.getLayoutInflater().inflate(R.layout.share_dialog_layout, null);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The content's layout params do not size the window, so the window's own width is
            // also set to fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Listeners are captured here, so one set after create has no effect on this dialog.
            bind(dialog, view.findViewById(R.id.share_dialog_weibo_layout), weiboClickListener);
            bind(dialog, view.findViewById(R.id.share_dialog_weixin_layout), weixinClickListener);
            return dialog;
        }

        private void bind(final Dialog dialog, final View button, final DialogInterface.OnClickListener listener) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first lets the listener open another dialog or screen with the
                    // sheet already closing; a null listener just closes the sheet.
                    dialog.dismiss();
                    if (listener != null) {
                        // The which value is the tapped row's view id, not a DialogInterface
                        // button constant, so listeners compare it with R.id values.
                        listener.onClick(dialog, button.getId());
                    }
                }
            });
        }
    }
}
