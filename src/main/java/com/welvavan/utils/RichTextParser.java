package com.welvavan.utils;

import com.welvavan.data.topic.RichItem;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.module.picture.PictureUnit;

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

    private static final Pattern BLOCK = Pattern.compile("<text>(.*?)</text>|<image>(.*?)</image>", Pattern.DOTALL);

    /**
     * The text and image elements in their order; null gives an empty list.
     */
    public static List<RichItem> parse(String rich) {
        List<RichItem> items = new ArrayList<>();
        if (rich != null) {
            Matcher m = BLOCK.matcher(rich);
            while (m.find()) {
                items.add(m.group(1) != null ? new RichItem(m.group(1), null) : new RichItem(null, m.group(2).trim()));
            }
        }
        return items;
    }

    /**
     * The picture of an image element: an address on the server keeps its url, with the address's
     * path as its file id, so it is not uploaded again; anything else is a local file.
     */
    public static PictureUnit toPictureUnit(String image) {
        PictureUnit unit = new PictureUnit();
        if (ImageUrlUtils.isNetworkUri(ImageUrlUtils.parseUri(image))) {
            unit.url = image;
            String path = ImageUrlUtils.parseUri(image).getPath();
            unit.fid = path != null && path.startsWith("/") ? path.substring(1) : path;
        } else {
            unit.localPath = image;
        }
        return unit;
    }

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
