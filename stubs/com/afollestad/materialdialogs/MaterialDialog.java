// Small replacement for material-dialogs (its served 0.9.6.0 needs the old support library): the dialog that MaterialStyledDialog shows and its button types.
package com.afollestad.materialdialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.EnumMap;
import java.util.Map;

public class MaterialDialog extends AlertDialog {
    public final Map<DialogAction, SingleButtonCallback> callbacks = new EnumMap<>(DialogAction.class);
    public CharSequence title;

    public MaterialDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        super.setTitle(title);
    }

    /** Runs the callback that the builder set for this button. */
    public void onButton(DialogAction action) {
        SingleButtonCallback callback = callbacks.get(action);
        if (callback != null) callback.onClick(this, action);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }
}
