package cc.xiaoxi.voicereader.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cc.xiaoxi.voicereader.R;

/**
 * A dialog with one text box (input_dialog_layout). Only declared by CustomBookDetailActivity so
 * far; the cancel button closes it.
 */
public class InputDialog extends Dialog {

    public InputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public InputDialog create() {
            final InputDialog dialog = new InputDialog(context, R.style.Dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.input_dialog_layout, null);
            dialog.setContentView(view);
            view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
