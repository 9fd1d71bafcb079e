package com.briratec.acg.util.emoji;

import android.content.Context;

// skeleton: compiles for its callers; its area writes it
public class ParseEmojiMsgUtil {

    public static String convertToMsg(CharSequence text, Context context) {
        return text.toString();
    }
}
