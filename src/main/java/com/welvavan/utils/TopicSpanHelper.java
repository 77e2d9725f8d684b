/*
 * Provides two kinds of helper for topic lists. The first picks a list adapter based on the image
 * preference and the network type. The second builds spannable titles in which each badge is an
 * inline image. Every badge builder inserts placeholder text at index 0 and covers it with a
 * TopicTagSpan or IconSpan, so the last badge added appears leftmost and the title is appended
 * after all badges. TopicTagSpan sizes its drawable from the paint's line height and keeps it in a
 * weak cache. TextBadgeDrawable paints the score badge as a rounded rectangle with centred bold
 * text.
 */
package com.welvavan.utils;

import com.welvavan.bbs.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.widget.BaseAdapter;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.TextHighlightUtils;
import com.welvavan.ui.bbs.SelectionCategoryAdapter;
import com.welvavan.ui.itemadapter.profile.TopicFavor2GItemAdapter;
import com.welvavan.ui.itemadapter.profile.TopicFavorAbsItemAdapter;
import com.welvavan.ui.itemadapter.profile.TopicFavorWifiItemAdapter;
import com.welvavan.ui.itemadapter.topic.SimpleTopicItemAdapter;
import com.welvavan.ui.itemadapter.topic.Topic2GItemAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearch2GAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearchWifiAdapter;
import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;
import com.simple.colorful.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TopicSpanHelper {

	/**
	 * Uses the Wifi variant when isWifiMode is true and the 2G variant otherwise; the other
	 * factories below follow the same pattern.
	 */
	public static BaseAdapter createTopicAdapter(Context context, ArrayList<Object> data) {
        return  isWifiMode(context) ? new TopicWifiItemAdapter(context, data) : new Topic2GItemAdapter(context, data);
    }

    public static BaseAdapter createTopicSearchAdapter(Context context) {
        return isWifiMode(context) ? new TopicSearchWifiAdapter(context) : new TopicSearch2GAdapter(context);
    }

    public static BaseAdapter createSelectionAdapter(Context context) {
        return isWifiMode(context) ? new SelectionCategoryAdapter(context) : new TopicSearch2GAdapter(context);
    }

    public static TopicFavorAbsItemAdapter createFavorAdapter(Context context, ArrayList<Object> data, boolean isCheckable) {
        return isWifiMode(context) ? new TopicFavorWifiItemAdapter(context, data, isCheckable) : new TopicFavor2GItemAdapter(context, data, isCheckable);
    }

    /**
     * Returns the same adapter whatever the network or preference state.
     */
    public static BaseAdapter createSimpleTopicAdapter(Context context, ArrayList<Object> data) {
        return new SimpleTopicItemAdapter(context, data);
    }

    public static BaseAdapter createTopicAdapterWithHitFlag(Context context, ArrayList<Object> data, boolean isHitFlag) {
        return isWifiMode(context) ? new TopicWifiItemAdapter(context, data, isHitFlag) : new Topic2GItemAdapter(context, data, isHitFlag);
    }

    public static BaseAdapter createCompactTopicAdapter(Context context, ArrayList<Object> data) {
        return isWifiMode(context) ? new TopicWifiItemAdapter(context, data, true, true) : new Topic2GItemAdapter(context, data, true, true);
    }

	/**
	 * Draws a short text label on a filled rounded rectangle. The text is white unless
	 * setTextColor is called. The drawable ignores alpha and colour filters.
	 */
	private static class TextBadgeDrawable extends Drawable {
		private String text;
		private int backgroundColor;
		private int mTextColor = Color.WHITE;
		private float textSize;
		private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		public TextBadgeDrawable(String text, int bgColor) {
			this.text = text;
			this.backgroundColor = bgColor;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.UNKNOWN;
		}

		public void setTextSize(float size) {
			this.textSize = size;
		}

		public void setTextColor(int color) {
			this.mTextColor = color;
		}

		/**
		 * Uses the textSize field, which is 0 until setTextSize is called, so the size must be set
		 * before measuring.
		 */
		public float measureTextWidth() {
			textPaint.setTextSize(textSize);
			return textPaint.measureText(text);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = this.getBounds();
			canvas.save();
			// The one paint is reused for both the background and the text, so it is reset before
			// each use to drop the previous colour, size and typeface.
			textPaint.reset();
			textPaint.setColor(backgroundColor);
			canvas.translate(bounds.left, bounds.top);
			RectF roundRf = new RectF(bounds);
			canvas.drawRoundRect(roundRf, 2, 2, textPaint);
			textPaint.reset();
			textPaint.setTextSize(textSize);
			textPaint.setColor(mTextColor);
			Typeface font = Typeface.create(Typeface.DEFAULT_BOLD,
					Typeface.BOLD);
			textPaint.setTypeface(font);
			canvas.clipRect(bounds);
			Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
			int textY = bounds.top + (bounds.bottom - bounds.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
			// Places the baseline so that the text box from ascent to descent is centred
			// vertically. For example, with top 0, bottom 20, ascent -10 and descent 2, this gives
			// 0 + 10 - 6 + 10 = 14, so the text spans 4 to 16 around the midpoint 10.
			int textY2 = bounds.top + (bounds.bottom - bounds.top)
					/ 2
					- ((fontMetrics.descent - fontMetrics.ascent) / 2)
					- fontMetrics.ascent;
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(this.text, 0, text.length(), bounds.centerX(),
					textY2, textPaint);
			canvas.restore();
		}
	}

	/**
	 * Image span for one topic badge. It can be built from a resource id or from a ready drawable,
	 * and it keeps the context for dip-to-pixel conversion when sizing.
	 */
	public static class TopicTagSpan extends ImageSpan {

		private Context ctx;
        private WeakReference<Drawable> cachedDrawable;

        private static final char[] ellipsisChars = new char[] {'\u2026'};
		private static final char[] twoDotLeaderChars = new char[] {'\u2025'};

		public TopicTagSpan(Context context, int resourceId) {
			super(context, resourceId);
			ctx = context;
		}

        public TopicTagSpan(Context context, Drawable d) {
            super(d);
            ctx = context;
        }

		/**
		 * The reported width is rect.right rather than the rect width, so a left inset on the
		 * bounds becomes leading space. The font metrics are copied from the paint, which keeps
		 * the line height that of the surrounding text instead of the drawable's.
		 */
		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
							   Paint.FontMetricsInt fm) {
			Drawable drawable = prepareDrawable(paint);

            int ret;
            if (drawable != null) {
                Rect rect = drawable.getBounds();
                if (fm != null) {
                    Paint.FontMetricsInt fmi1 = new Paint.FontMetricsInt();
                    paint.getFontMetricsInt(fmi1);
                    fm.ascent = fmi1.ascent;
                    fm.descent = fmi1.descent;
                    fm.top = fmi1.top;
                    fm.bottom = fmi1.bottom;
                }
                ret = rect.right;
            } else {
                ret = super.getSize(paint, text, start, end, fm);
            }
			return ret;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
						 float x, int top, int y, int bottom, Paint paint) {
			String s1 = text.toString();
			String subS1 = s1.substring(start, end);
			// If the covered text starts with a horizontal ellipsis (U+2026) or a two-dot leader
			// (U+2025), for example after the layout has ellipsized over the span, those
			// characters are drawn as plain text instead of the badge.
			if (ellipsisChars[0] == subS1.charAt(0)
					|| twoDotLeaderChars[0] == subS1.charAt(0)) {
				canvas.save();
				canvas.drawText(subS1, x, y, paint);
				canvas.restore();
			} else {
                Drawable drawable = prepareDrawable(paint);
				canvas.save();
				Paint.FontMetricsInt fmi1 = new Paint.FontMetricsInt();
				paint.getFontMetricsInt(fmi1);
                Rect bounds = drawable.getBounds();
				// y is the baseline and ascent is negative, so the drawable's origin sits on the
				// font's ascent line.
				int transY = y + fmi1.ascent;
				canvas.translate(x, transY);
				drawable.draw(canvas);
				canvas.restore();
			}
		}

        /**
         * The drawable is sized once from the paint passed on first use and is held only weakly.
         * Until the garbage collector clears it, later changes to the font size do not resize it.
         */
        private Drawable prepareDrawable(Paint p) {
            Drawable drawable = null;

            if (cachedDrawable != null) {
                drawable = cachedDrawable.get();
            }

            if (drawable == null) {
                drawable = getDrawable();
                if (drawable instanceof TextBadgeDrawable) {
                    TextBadgeDrawable tbd = (TextBadgeDrawable) drawable;
                    // The score badge is 8dp text plus 8dp of width padding, rounded through dip.
                    // With a density of 2, 30px of text becomes 15dip + 8 = 23dip, which is 46px.
                    // The bounds then run from (0, 2) to (44, line height - 6). The rectangle is
                    // narrowed by 2dp and inset 1dp at the top and 3dp at the bottom.
                    float textSizepx = DisplayUtils.dipToPx(ctx, 8);
                    tbd.setTextSize(textSizepx);
                    float textWidthpx = tbd.measureTextWidth();
                    int width = DisplayUtils.pxToDip(ctx, textWidthpx) + 8;
                    int dipWidth = DisplayUtils.dipToPx(ctx, width);
                    Rect rc = new Rect(0, DisplayUtils.dipToPx(ctx, 1), dipWidth
                            - DisplayUtils.dipToPx(ctx, 2), p.getFontMetricsInt(null)
                            - DisplayUtils.dipToPx(ctx, 3));
                    tbd.setBounds(rc);
                } else if (drawable != null) {
                    // Icon badges get a square inset by 2dp, with a side equal to the line height
                    // minus 4dp. Because getSize reports rect.right, each such badge takes up the
                    // line height minus 2dp of width.
                    int px2 = DisplayUtils.dipToPx(ctx, 2);
                    drawable.setBounds(new Rect(px2, px2, p.getFontMetricsInt(null) - px2,
                            p.getFontMetricsInt(null) - px2));
                }
                cachedDrawable = new WeakReference<>(drawable);
            }

            return drawable;
        }
	}

    /**
     * Returns badges only, with no title text. The score badge ends up first, followed in order by
     * new, hot, digest, authenticated, and then a voice or image badge.
     */
    public static Spannable buildTopicBadges(Context context, TopicItem topic) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Voice and image badges exclude each other: a topic that has voice gets only the voice
        // badge, even if it also has images.
        if (!CollectionUtils.isEmpty(topic.getVoice())) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(
                    context, R.attr.drawableTopicVd));
            ssb.insert(0, "1");
            // The exclusive flags keep each earlier badge span from spreading over text inserted
            // at its start. Each span therefore moves right intact when the next badge is inserted
            // at 0.
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (!CollectionUtils.isEmpty(topic.getImages())
                || !CollectionUtils.isEmpty(RichTextParser.extractImages(topic.getDetail()))) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(
                    context, R.attr.drawableTopicTu));
            ssb.insert(0, "1");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (topic.isAuthention()) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(
                    context, R.attr.drawableTopicAu));
            ssb.insert(0, "1");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (topic.isGood()) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(
                    context, R.attr.drawableTopicDigest));
            ssb.insert(0, "1");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (topic.getCommentCount() > 200) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(
                    context, R.attr.drawableTopicHot));
            ssb.insert(0, "1");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A topic counts as new if it was created less than 12 hours (43,200,000 ms) before the
        // current time.
        if ((System.currentTimeMillis() - topic.getCreateTime()) < 12 * 3600L * 1000L) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(
                    context, R.attr.drawableTopicNew));
            ssb.insert(0, "1");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (topic.getScore() != 0) {
            String sScore;
            if (topic.getScore() > 0) {
                sScore = "+" + Integer.toString(topic.getScore());
            } else {
                sScore = Integer.toString(topic.getScore());
            }

            // A score of 5 becomes "+5" and -3 stays "-3". Here the badge uses the fixed red
            // colour with the default white text, unlike the themed colours in the title builders.
            TextBadgeDrawable shapeDrawable = new TextBadgeDrawable(sScore,
                    context.getResources().getColor(R.color.red));
            TopicTagSpan span = new TopicTagSpan(context, shapeDrawable);
            ssb.insert(0, sScore);
            ssb.setSpan(span, 0, sScore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    public static Spannable buildTopicTitle(Context context, TopicItem topic) {
        // Delegates with no video icon and no highlight; the key colour is not used when
        // isContainKey is false.
        return buildKeyedTopicTitle(context, topic, false, null, Color.parseColor("#FF0000"));
    }

    public static Spannable buildTopicTitleWithVideo(Context context, TopicItem topic, boolean isShowVideoIcon) {
        return buildTopicTitleCore(context, topic, isShowVideoIcon, false, null, Color.parseColor("#FF0000"));
    }

    public static Spannable buildKeyedTopicTitle(Context context, TopicItem topic, boolean isContainKey, String key, @ColorInt int keyColor) {
        return buildTopicTitleCore(context, topic, false, isContainKey, key, keyColor);
    }

    /**
     * With isContainKey, the builder starts with the highlighted title, and badges are inserted in
     * front of it. Otherwise the builder starts empty and the plain title is appended last. For
     * example, a digest, hot topic with score 5 comes out as "+5" badge, "热" badge, "精" badge,
     * then the title.
     */
    private static Spannable buildTopicTitleCore(Context context, TopicItem topic, boolean isShowVideoIcon, boolean isContainKey, String key, @ColorInt int keyColor) {
        SpannableStringBuilder ssb;
        if (isContainKey) {
            ssb = TextHighlightUtils.highlightKey(topic.getTitle(), key, keyColor);
        } else {
            ssb = new SpannableStringBuilder();
        }

        if (topic.isAuthention()) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(context, R.attr.drawableTopicAu));
            ssb.insert(0, "认");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (topic.isGood()) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(context, R.attr.drawableTopicDigest));
            ssb.insert(0, "精");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (topic.getCommentCount() > 200) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(context, R.attr.drawableTopicHot));
            ssb.insert(0, "热");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if ((System.currentTimeMillis() - topic.getCreateTime()) < 12 * 3600L * 1000L) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(context, R.attr.drawableTopicNew));
            ssb.insert(0, "新");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The video icon covers two placeholder characters, so its span runs from 0 to 2.
        if (isShowVideoIcon && !CollectionUtils.isEmpty(topic.getVoice())) {
            com.welvavan.widget.IconSpan span = new com.welvavan.widget.IconSpan(context, R.drawable.icon_video_flag);
            ssb.insert(0, "视频");
            ssb.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (topic.getScore() != 0) {
            String sScore;
            if (topic.getScore() > 0) {
                sScore = "+" + Integer.toString(topic.getScore());
            } else {
                sScore = Integer.toString(topic.getScore());
            }

            TextBadgeDrawable shapeDrawable =
                    new TextBadgeDrawable(sScore, ThemeUtils.getColor(context, R.attr.backgroundColorTopicScore));
            shapeDrawable.setTextColor(ThemeUtils.getColor(context, R.attr.textColorTopicScore));
            TopicTagSpan span = new TopicTagSpan(context, shapeDrawable);
            ssb.insert(0, sScore);
            ssb.setSpan(span, 0, sScore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Skipped when the title was already placed by highlightKey, which prevents a second copy.
        if (!isContainKey) {
            ssb.append(topic.getTitle());
        }

        return ssb;
    }

    /**
     * Uses the same badge order as buildTopicTitleCore, but every badge is switched on by an
     * explicit flag instead of being read from a TopicItem.
     */
    public static Spannable buildSearchTitle(Context context, String rawTitle, boolean isAuthention, boolean isGood, boolean isHot, boolean isNew, boolean isVideo, boolean isScore, int score) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (isAuthention) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(context, R.attr.drawableTopicAu));
            ssb.insert(0, "认");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isGood) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(context, R.attr.drawableTopicDigest));
            ssb.insert(0, "精");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isHot) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(context, R.attr.drawableTopicHot));
            ssb.insert(0, "热");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isNew) {
            TopicTagSpan span = new TopicTagSpan(context, ThemeUtils.getAttrDrawable(context, R.attr.drawableTopicNew));
            ssb.insert(0, "新");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isVideo) {
            com.welvavan.widget.IconSpan span = new com.welvavan.widget.IconSpan(context, R.drawable.icon_video_flag);
            ssb.insert(0, "视频");
            ssb.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // isScore alone controls the score badge. A score of 0 still shows as "0", with no plus
        // sign because only positive values get one.
        if (isScore) {
            String sScore;
            if (score > 0) {
                sScore = "+" + Integer.toString(score);
            } else {
                sScore = Integer.toString(score);
            }

            TextBadgeDrawable shapeDrawable =
                    new TextBadgeDrawable(sScore, ThemeUtils.getColor(context, R.attr.backgroundColorTopicScore));
            shapeDrawable.setTextColor(ThemeUtils.getColor(context, R.attr.textColorTopicScore));
            TopicTagSpan span = new TopicTagSpan(context, shapeDrawable);
            ssb.insert(0, sScore);
            ssb.setSpan(span, 0, sScore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ssb.append(rawTitle);

        return ssb;
    }

    /**
     * A preference of ALL always selects the Wifi adapters, and TOPIC_VIDEO_ONLY always selects
     * the 2G ones. Any other value follows whether the device is currently on Wi-Fi.
     */
    private static boolean isWifiMode(Context ctx) {
        int mod = AppPreferences.getInstance().getTopicPic();
        if (mod == AppPreferences.TopicFilterConstants.ALL) {
            return true;
        } else if (mod == AppPreferences.TopicFilterConstants.TOPIC_VIDEO_ONLY) {
            return false;
        } else {
            return NetworkUtils.isWifi(ctx);
        }
    }
}
