/*
 * Builds a spannable copy of the target's text and adds a clickable span over each web address
 * found by Patterns.WEB_URL and over each occurrence of every spec's text. The copy is put back
 * only if any span was added. target must be set before bind; the listener is read at tap time, so
 * it may be set afterwards.
 */
package com.welvavan.widget.textview.movement;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Makes the web addresses in a text view's text clickable, and the texts of the added
 * TextLinkSpecs; a tap on one tells the listener.
 * Usage: new TextLinkBinder().target(textView).linkClickListener(listener).bind().
 */
public class TextLinkBinder {

    public interface LinkClickListener {
        void onLinkClick(String url);
    }

    private TextView target;
    private LinkClickListener listener;
    private final List<TextLinkSpec> specs = new ArrayList<>();

    public TextLinkBinder target(TextView textView) {
        this.target = textView;
        return this;
    }

    public TextLinkBinder linkClickListener(LinkClickListener listener) {
        this.listener = listener;
        return this;
    }

    public TextLinkBinder addLink(TextLinkSpec spec) {
        specs.add(spec);
        return this;
    }

    /**
     * Marks the addresses in the target's current text. A text without one is left as it is.
     */
    public void bind() {
        SpannableString text = new SpannableString(target.getText());
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        boolean found = false;
        while (matcher.find()) {
            link(text, matcher.group(), matcher.start());
            found = true;
        }
        String plain = text.toString();
        for (TextLinkSpec spec : specs) {
            String linkText = String.valueOf(spec.getText());
            // The search resumes after each match, so occurrences do not overlap: "ab" in "abab
            // ab" is linked at 0, 2 and 5, and an empty text links nothing.
            for (int at = plain.indexOf(linkText); at >= 0 && !linkText.isEmpty();
                    at = plain.indexOf(linkText, at + linkText.length())) {
                link(text, linkText, at);
                found = true;
            }
        }
        if (found) {
            target.setText(text);
            // The movement method is what routes taps on the text to the ClickableSpans.
            target.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void link(SpannableString text, final String url, int start) {
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    // The listener gets the matched text itself, whether it is an address or a
                    // spec's text.
                    listener.onLinkClick(url);
                }
            }
        }, start, start + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
