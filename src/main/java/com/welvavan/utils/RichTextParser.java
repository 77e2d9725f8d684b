package com.welvavan.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the rich topic body: a sequence of &lt;text&gt;…&lt;/text&gt; and
 * &lt;image&gt;…&lt;/image&gt; elements, where an image element holds the picture's address.
 */
public class RichTextParser {

    private static final Pattern TEXT = Pattern.compile("<text>(.*?)</text>", Pattern.DOTALL);

    private static final Pattern IMAGE = Pattern.compile("<image>(.*?)</image>", Pattern.DOTALL);

    /**
     * The text of all text elements in order, without the images; null gives "".
     */
    public static String toPlainText(String rich) {
        StringBuilder sb = new StringBuilder();
        if (rich != null) {
            Matcher m = TEXT.matcher(rich);
            while (m.find()) {
                sb.append(m.group(1));
            }
        }
        return sb.toString();
    }

    /**
     * The image addresses in order; empty for null or a body without images.
     */
    public static List<String> extractImages(String rich) {
        List<String> images = new ArrayList<>();
        if (rich != null) {
            Matcher m = IMAGE.matcher(rich);
            while (m.find()) {
                images.add(m.group(1).trim());
            }
        }
        return images;
    }
}
