/*
 * Reformats the attached field after every edit. Spaces are stripped, and then one space is added
 * before the 4th and 8th remaining characters.
 */
package com.briratec.acg.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号输入时按 3-4-4 位加空格，如 "138 1234 5678"（取值时去掉空格）
 */
public class PhoneNumberWatcher implements TextWatcher {

    private final EditText editText;

    public PhoneNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only spaces are stripped. Other characters are kept and counted, so 12 digits give "138
        // 1234 56789", with no third space.
        String digits = s.toString().replaceAll(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        String text = sb.toString();
        // The check ends the loop. setText fires afterTextChanged again, and that second pass
        // finds the text already formatted and changes nothing.
        if (!text.equals(s.toString())) {
            editText.setText(text);
            // The caret always jumps to the end, even after an edit in the middle.
            editText.setSelection(text.length());
        }
    }
}
