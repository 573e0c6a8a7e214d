// Small replacement for material-dialogs (its served 0.9.6.0 needs the old support library): the dialog that MaterialStyledDialog shows and its button types.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEGATIVE
}
