package com.welvavan.widget.emoInput;

import android.content.Context;
import android.text.SpannableString;

import java.util.Arrays;
import java.util.List;

/**
 * The app's faces: codes such as [微笑] written into the text. Counts them in a text and turns a
 * text into what an edit field shows (the codes stay as written).
 */
public class EmojiManager {
    private static EmojiManager instance;

    static final List<String> FACES = Arrays.asList(
            "[微笑]", "[大笑]", "[害羞]", "[得意]", "[流泪]", "[惊讶]", "[生气]", "[再见]",
            "[疑问]", "[鼓掌]", "[点赞]", "[握手]", "[玫瑰]", "[心碎]", "[爱心]", "[太阳]",
            "[月亮]", "[礼物]", "[蛋糕]", "[咖啡]");

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /** How many face codes the text holds. */
    public int countEmotions(String text) {
        int count = 0;
        if (text == null) {
            return 0;
        }
        for (int i = text.indexOf('['); i >= 0; i = text.indexOf('[', i + 1)) {
            int end = text.indexOf(']', i);
            if (end > i && FACES.contains(text.substring(i, end + 1))) {
                count++;
            }
        }
        return count;
    }

    /** The text for an edit field at the given face size. */
    public CharSequence parseEmotions(Context context, String text, int size, int flags) {
        return new SpannableString(text == null ? "" : text);
    }
}
