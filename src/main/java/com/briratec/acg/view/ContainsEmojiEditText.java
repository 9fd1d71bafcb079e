/*
 * An EditText whose extra InputFilter strips emoji code points from any inserted text. Other
 * characters are kept, and a toast appears when anything was removed.
 */
package com.briratec.acg.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.briratec.acg.R;
import com.briratec.acg.util.ToastUtil;

import java.util.Arrays;

/**
 * An EditText that refuses emoji: whatever is typed or pasted keeps its plain text and loses its
 * emoji, with a toast.
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Appends to the existing filters, such as a maxLength set in XML, instead of replacing
        // them.
        InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
        filters[filters.length - 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                for (int i = start; i < end; ) {
                    // Walks by code point so both halves of a surrogate pair are judged together.
                    // For example, "a😀b" keeps "ab" because U+1F600 lies in the emoji range.
                    int c = Character.codePointAt(source, i);
                    if (isEmoji(c)) {
                        dropped = true;
                    } else {
                        kept.appendCodePoint(c);
                    }
                    i += Character.charCount(c);
                }
                if (!dropped) {
                    // Null tells the framework to accept the source unchanged, so plain input
                    // keeps its spans and causes no toast.
                    return null;
                }
                ToastUtil.showShort(getContext(), R.string.emoji_not_supported);
                return kept;
            }
        };
        setFilters(filters);
    }

    /** Emoji pictographs, and the joiner, emoji-style selector and keycap that build emoji of others. */
    private static boolean isEmoji(int c) {
        // Covers the block from U+1F000 to U+1FAFF plus the zero-width joiner, variation selector
        // 16 and combining keycap. Characters outside these pass through.
        return (c >= 0x1F000 && c <= 0x1FAFF) || c == 0x200D || c == 0xFE0F || c == 0x20E3;
    }
}
