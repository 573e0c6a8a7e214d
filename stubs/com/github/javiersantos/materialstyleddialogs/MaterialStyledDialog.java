// Small replacement for MaterialStyledDialog (not served by any registry): a dialog with a coloured title header, a description and two buttons, on appcompat's AlertDialog.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    public static class Builder {
        private final Context context;
        private final MaterialDialog dialog;
        private int headerColor;

        public Builder(Context context) {
            this.context = context;
            this.dialog = new MaterialDialog(context);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        /**
         * Ignored in this stub; the library animates the dialog as it appears when this is true.
         */
        public Builder withDialogAnimation(boolean animate) {
            return this;
        }

        /**
         * The style is ignored here, while the library picks its header layout by it.
         */
        public Builder setStyle(Style style) {
            return this;
        }

        /** A colour resource id. */
        public Builder setHeaderColor(int colorRes) {
            headerColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            dialog.setMessage(description);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            return button(DialogInterface.BUTTON_POSITIVE, text, DialogAction.POSITIVE);
        }

        public Builder setNegativeText(CharSequence text) {
            return button(DialogInterface.BUTTON_NEGATIVE, text, DialogAction.NEGATIVE);
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            dialog.callbacks.put(DialogAction.POSITIVE, callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            dialog.callbacks.put(DialogAction.NEGATIVE, callback);
            return this;
        }

        private Builder button(int which, CharSequence text, DialogAction action) {
            dialog.setButton(which, text, (d, w) -> dialog.onButton(action));
            return this;
        }

        public MaterialDialog show() {
            if (headerColor != 0) {
                TextView header = new TextView(context);
                header.setText(dialog.title);
                header.setTextColor(0xFFFFFFFF);
                header.setTextSize(20);
                header.setPadding(48, 48, 48, 48);
                header.setBackgroundColor(headerColor);
                dialog.setCustomTitle(header);
            }
            dialog.show();
            return dialog;
        }
    }
}
