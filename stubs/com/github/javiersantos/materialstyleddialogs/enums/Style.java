// Small replacement for MaterialStyledDialog (not served by any registry): a dialog with a coloured title header, a description and two buttons, on appcompat's AlertDialog.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_TITLE
}
