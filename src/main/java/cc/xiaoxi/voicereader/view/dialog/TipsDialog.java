/*
 * Builds a themed two-button dialog whose positive button label is the message passed to create.
 * Each button goes through bind with its listener and its DialogInterface button constant, and the
 * listeners are captured at create time, so setting one afterwards does not reach that dialog.
 */
package cc.xiaoxi.voicereader.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cc.xiaoxi.voicereader.R;

/**
 * A two-button choice: the positive button shows the message, the negative one cancels. The
 * listeners close the dialog themselves.
 */
public class TipsDialog extends Dialog {

    public TipsDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public TipsDialog create(String message) {
            final TipsDialog dialog = new TipsDialog(context, R.style.Dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.tips_dialog_layout, null);
            dialog.setContentView(view);
            Button positive = (Button) view.findViewById(R.id.tips_dialog_positive_btn);
            Button negative = (Button) view.findViewById(R.id.tips_dialog_negative_btn);
            // The message becomes the button's text; no separate message view is filled.
            positive.setText(message);
            bind(dialog, positive, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, negative, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final Dialog dialog, View button, final DialogInterface.OnClickListener listener,
                          final int which) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, closing is left to it, so one that does not call
                    // dismiss leaves the dialog open; without one the tap just dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
