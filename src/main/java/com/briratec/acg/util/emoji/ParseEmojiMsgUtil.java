/*
 * Turns the bracketed emoji codes in a message into image spans for display. CODES and IMAGES are
 * parallel arrays, so the code at index i is drawn with the drawable at the same index. Their
 * lengths and order must stay in step.
 */
package com.briratec.acg.util.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.briratec.acg.R;

/**
 * 表情：消息里的表情写作代码 [名字]，显示时换成图片
 */
public class ParseEmojiMsgUtil {

    /** 表情面板按这个顺序排列 */
    public static final String[] CODES = {"[微笑]", "[大笑]", "[哭]", "[生气]", "[害羞]", "[惊讶]",
            "[爱心]", "[点赞]", "[再见]", "[疑问]", "[晕]", "[酷]"};
    public static final int[] IMAGES = {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3,
            R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7,
            R.drawable.emoji_8, R.drawable.emoji_9, R.drawable.emoji_10, R.drawable.emoji_11,
            R.drawable.emoji_12};

    /** 编辑框的文字转成要发送的消息 */
    public static String convertToMsg(CharSequence text, Context context) {
        // toString drops any spans, so an image span goes out as the code text it covers.
        return text.toString().trim();
    }

    /** 消息里的表情代码显示成图片 */
    public static SpannableString getExpressionString(Context context, String msg) {
        SpannableString text = new SpannableString(msg);
        for (int i = 0; i < CODES.length; i++) {
            // After each match the search resumes past it. In "hi[哭][哭]" the code is found at 2,
            // then searched again from 5 and found at 5, giving spans 2–5 and 5–8.
            for (int at = msg.indexOf(CODES[i]); at >= 0; at = msg.indexOf(CODES[i], at + CODES[i].length())) {
                // Each occurrence gets its own Drawable, with bounds set to its intrinsic size so
                // the ImageSpan can draw it.
                Drawable d = context.getResources().getDrawable(IMAGES[i]);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                text.setSpan(new ImageSpan(d, CODES[i]), at, at + CODES[i].length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
