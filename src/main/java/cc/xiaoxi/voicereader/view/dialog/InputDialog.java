/*
 * Builds a themed dialog around one text field with confirm and cancel buttons. Listeners go on
 * the Builder, then create inflates the layout and routes both clicks through one handler that
 * passes BUTTON_POSITIVE or BUTTON_NEGATIVE; the caller reads the typed text through getInputText.
 */
package cc.xiaoxi.voicereader.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cc.xiaoxi.voicereader.R;

/**
 * A dialog with one text box (input_dialog_layout): confirm or cancel. The listeners close the
 * dialog themselves; the Builder hands on what was typed.
 */
public class InputDialog extends Dialog {

    public InputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Set by create and replaced on each call, so only the newest dialog's field is reachable.
         */
        private EditText inputBox;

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

        /** The text in the box of the dialog this Builder created last. */
        public String getInputText() {
            // create must have run first, since this field is only set there.
            return inputBox.getText().toString();
        }

        public InputDialog create() {
            final InputDialog dialog = new InputDialog(context, R.style.Dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.input_dialog_layout, null);
            dialog.setContentView(view);
            inputBox = (EditText) view.findViewById(R.id.dialog_inputbox);
            // The listener fields are read at click time, not at create, so setting them after
            // create still takes effect.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any click not from the confirm button counts as cancel; only the two buttons
                    // get this handler.
                    if (v.getId() == R.id.dialog_confirm_btn) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            };
            view.findViewById(R.id.dialog_confirm_btn).setOnClickListener(click);
            view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(click);
            return dialog;
        }
    }
}
