package com.welvavan.widget.textview.spannable;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * An edit field that holds marked pieces of text (spans), such as a linked topic (type 2): each
 * piece has the text shown, a type and its data (the topic id). A piece whose text is edited or
 * deleted is dropped as a whole and reported to the SpanRemoveListener.
 */
public class SpEditText extends EditText {

    /** One marked piece: shown text, its place in the text, type and data. */
    public static class SpanData {
        private String showText;
        private int start;
        private int end;
        private int type;
        private String data;

        public SpanData(String showText, int start, int end, int type, String data) {
            this.showText = showText;
            this.start = start;
            this.end = end;
            this.type = type;
            this.data = data;
        }

        public String getShowText() {
            return showText;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public int getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        @Override
        public String toString() {
            return type + ":" + data + "@" + start + "-" + end;
        }
    }

    public interface SpanRemoveListener {
        void onSpanRemoved(SpanData spData);
    }

    /** Marks a piece in the Editable; the style span (a colour) is set beside it. */
    private static class Mark {
        final String showText;
        final int type;
        final String data;
        final Object style;

        Mark(String showText, int type, String data, Object style) {
            this.showText = showText;
            this.type = type;
            this.data = data;
            this.style = style;
        }
    }

    private SpanRemoveListener spanRemoveListener;

    public SpEditText(Context context) {
        this(context, null);
    }

    public SpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            private final List<Mark> touched = new ArrayList<>();
            private final List<SpanData> touchedData = new ArrayList<>();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                touched.clear();
                touchedData.clear();
                if (count > 0 && s instanceof Spanned) {
                    Spanned sp = (Spanned) s;
                    for (Mark mark : sp.getSpans(start, start + count, Mark.class)) {
                        int st = sp.getSpanStart(mark);
                        int en = sp.getSpanEnd(mark);
                        if (st >= start && en <= start + count) {
                            touched.add(mark);
                            touchedData.add(new SpanData(mark.showText, st, en, mark.type, mark.data));
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < touched.size(); i++) {
                    if (s.getSpanStart(touched.get(i)) < 0 && spanRemoveListener != null) {
                        spanRemoveListener.onSpanRemoved(touchedData.get(i));
                    }
                }
                touched.clear();
                touchedData.clear();
                for (Mark mark : s.getSpans(0, s.length(), Mark.class)) {
                    int st = s.getSpanStart(mark);
                    int en = s.getSpanEnd(mark);
                    if (!mark.showText.contentEquals(s.subSequence(st, en))) {
                        removeMark(s, mark, false);
                    }
                }
            }
        });
    }

    /** The text shown for a piece of the given type; a linked topic (2) reads #title#. */
    public static String buildShowText(String text, int type) {
        return type == 2 ? "#" + text + "#" : text;
    }

    public void setSpanRemoveListener(SpanRemoveListener listener) {
        this.spanRemoveListener = listener;
    }

    /** The pieces of the type, in text order. */
    public List<SpanData> getSpDataList(int type) {
        final Editable text = getText();
        Mark[] marks = text.getSpans(0, text.length(), Mark.class);
        Arrays.sort(marks, new Comparator<Mark>() {
            @Override
            public int compare(Mark a, Mark b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        List<SpanData> list = new ArrayList<>();
        for (Mark mark : marks) {
            if (mark.type == type) {
                list.add(new SpanData(mark.showText, text.getSpanStart(mark), text.getSpanEnd(mark), mark.type, mark.data));
            }
        }
        return list;
    }

    /**
     * Inserts text at the caret (replacing a selection); with a type other than 0 it becomes a
     * marked piece. spaceBefore/spaceAfter put a blank around it.
     */
    public void insertSpan(String showText, boolean spaceAfter, boolean spaceBefore, int type, Object style, String data) {
        Editable text = getText();
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        String before = spaceBefore ? " " : "";
        text.replace(Math.min(start, end), Math.max(start, end), before + showText + (spaceAfter ? " " : ""));
        int at = Math.min(start, end) + before.length();
        if (type != 0) {
            setSpan(showText, at, at + showText.length(), type, style, data);
        }
        setSelection(Math.min(text.length(), at + showText.length() + (spaceAfter ? 1 : 0)));
    }

    /** Inserts plain text (or a piece when type is not 0) at the caret. */
    public void insertText(String showText, boolean spaceAfter, int type, Object style) {
        insertSpan(showText, spaceAfter, false, type, style, null);
    }

    /** Marks the text between start and end as a piece. */
    public void setSpan(String showText, int start, int end, int type, Object style, String data) {
        Editable text = getText();
        if (start < 0 || end > text.length() || start > end) {
            return;
        }
        Mark mark = new Mark(showText, type, data, style);
        text.setSpan(mark, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (style != null) {
            text.setSpan(style, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Marks the first place where showText stands and is not marked yet as a piece. False when
     * there is none.
     */
    public boolean applySpData(String showText, int type, Object style, String data) {
        Editable text = getText();
        for (int at = text.toString().indexOf(showText); at >= 0; at = text.toString().indexOf(showText, at + 1)) {
            if (text.getSpans(at, at + showText.length(), Mark.class).length == 0) {
                setSpan(showText, at, at + showText.length(), type, style, data);
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the whole piece that ends at the caret. False when there is none there.
     */
    public boolean deleteSpData() {
        Editable text = getText();
        int caret = getSelectionStart();
        for (Mark mark : text.getSpans(0, text.length(), Mark.class)) {
            if (text.getSpanEnd(mark) == caret && caret > 0) {
                removeMark(text, mark, true);
                return true;
            }
        }
        return false;
    }

    private void removeMark(Spannable text, Mark mark, boolean deleteText) {
        int start = text.getSpanStart(mark);
        int end = text.getSpanEnd(mark);
        SpanData data = new SpanData(mark.showText, start, end, mark.type, mark.data);
        text.removeSpan(mark);
        if (mark.style != null) {
            text.removeSpan(mark.style);
        }
        if (deleteText) {
            ((Editable) text).delete(start, end);
        }
        if (spanRemoveListener != null) {
            spanRemoveListener.onSpanRemoved(data);
        }
    }
}
