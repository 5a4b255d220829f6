package com.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * 对话框文字样式
 */
public class Styles {

    /** The button label in bold, so dialog buttons stand out from the message text. */
    public static CharSequence getStyledDialogButtonText(CharSequence text) {
        SpannableString styled = new SpannableString(text);
        // The span covers the whole text, and EXCLUSIVE_EXCLUSIVE keeps text added at either end
        // unstyled.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }
}
