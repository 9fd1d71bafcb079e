/*
 * Checks that ContainsEmojiEditText keeps plain text and symbols such as ★ but strips emoji from
 * what is appended, and shows a toast only once something has been stripped.
 */
package com.briratec.acg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContainsEmojiEditTextTest {

    @Test
    public void dropsEmojiAndKeepsText() {
        ContainsEmojiEditText editText = new ContainsEmojiEditText(Robolectric.buildActivity(Activity.class).setup().get());
        editText.append("好看★(^_^)");
        assertNull("plain text goes in without a word", ShadowToast.getTextOfLatestToast());
        // Both the surrogate pair and the U+FE0F after it must be removed, not just the pair.
        editText.append("😀再看\uD83D\uDC4D\uFE0F一遍");
        assertEquals("好看★(^_^)再看一遍", editText.getText().toString());
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
    }
}
