/*
 * Assembles an alert dialog from a title, a message and two labelled buttons: the Builder collects
 * the values, and create applies them all to a new dialog that the caller then shows.
 */
package widgets.dialogs.styled.core;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** A dialog with a title, a message and two buttons. */
public class CustomDialog extends AlertDialog {

    /**
     * Protected, so dialogs come from the Builder or a subclass.
     */
    protected CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Values never set stay null and are passed to the dialog as they are.
         */
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Returns the builder for chaining; calling it again replaces the earlier text and
         * listener.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // Both buttons are set on every dialog, whether or not their setters were called.
            dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            return dialog;
        }
    }
}
