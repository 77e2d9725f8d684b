/*
 * Keeps a vertical stack whose child 0 is the title field and whose later children are SpEditText
 * blocks and PipelineView pictures in reading order, each picture tagged with its PictureUnit.
 * Text blocks record which block last had focus and where the caret was, and they report edits,
 * focus and removed marked pieces through the listener fields. Readers such as getContentText,
 * getRichInfos and getRichContent walk the children in order, so child order is the body's order.
 * The pictures list is kept apart from the views: addPicture and appendPicture each touch only one
 * of them, while a long press removes from both.
 */
package com.welvavan.widget.richtext;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The hybrid (text and pictures) editor: a title field, then text blocks and pictures in order.
 * A picture is inserted at the caret of the focused text block, which is split around it.
 */
public class RichTextEditor extends LinearLayout {

    /**
     * The int values are what RichInfo.type holds: 0 for a text block, 1 for a picture.
     */
    public enum ViewDataType {
        TEXT(0), IMAGE(1);

        private final int value;

        ViewDataType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** One block: a text (with its marked pieces) or a picture. */
    public static class RichInfo {
        /**
         * Holds the TEXT or IMAGE value of ViewDataType; with TEXT, text and spDataList are set,
         * and with IMAGE only picture is set.
         */
        public int type;
        public String text;
        public List<SpEditText.SpanData> spDataList;
        public PictureUnit picture;
    }

    public interface EditorCountListener {
        void onCountChanged(int counts);
    }

    public interface EditorHideListener {
        void onHide();
    }

    public interface EditorFocusListener {
        void onFocusChanged(boolean focused);
    }

    public interface RichSpanRemoveListener {
        void onSpanRemoved(SpEditText.SpanData spData);
    }

    public interface OnImageDeleteListener {
        void onImageDeleted();
    }

    private final EditText titleEdit;
    /**
     * Pictures the caller registers through addPicture. This list is separate from the picture
     * views; a long press removes an entry and updatePicture replaces one in place.
     */
    private final List<PictureUnit> pictures = new ArrayList<>();
    /**
     * The text block that last gained focus, or the one made current by insertPicture or
     * focusEditTextAt; null after clearContent.
     */
    private SpEditText focusedEdit;
    /**
     * Index among text blocks only (the title and pictures are not counted), set when a block
     * gains focus; -1 until then.
     */
    private int lastFocusIndex = -1;
    /**
     * Caret offset in whichever block changed last, set after each text change; -1 until the first
     * edit.
     */
    private int lastFocusPosition = -1;
    private boolean editable = true;
    private EditorCountListener countListener;
    private EditorHideListener hideListener;
    private EditorFocusListener focusListener;
    private RichSpanRemoveListener spanRemoveListener;
    private OnImageDeleteListener imageDeleteListener;

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleEdit = new EditText(context);
        titleEdit.setHint("标题");
        titleEdit.setSingleLine(true);
        // Only the title reports to the focus listener; focus changes in text blocks go to the
        // hide listener instead.
        titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusListener != null) {
                    focusListener.onFocusChanged(hasFocus);
                }
            }
        });
        // The title is added first so it sits at child 0, which clearContent and getRichInfos
        // skip; one empty text block follows so the body starts with a block to type into.
        addView(titleEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        appendEditText();
    }

    public void setEditable(boolean editable) {
        // Takes effect on the title at once, and on text blocks created after this call because
        // newEditText reads the flag; blocks already shown keep their enabled state.
        this.editable = editable;
        titleEdit.setEnabled(editable);
    }

    public void setEditorCountListener(EditorCountListener listener) {
        this.countListener = listener;
    }

    public void setEditorHideListener(EditorHideListener listener) {
        this.hideListener = listener;
    }

    public void setEditorFocusListener(EditorFocusListener listener) {
        this.focusListener = listener;
    }

    public void setRichSpanRemoveListener(RichSpanRemoveListener listener) {
        this.spanRemoveListener = listener;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        this.imageDeleteListener = listener;
    }

    public void setTitle(String title) {
        titleEdit.setText(title);
    }

    public String getTitleText() {
        return titleEdit.getText().toString();
    }

    public EditText getTitleEditText() {
        return titleEdit;
    }

    public boolean isTitleFocused() {
        return titleEdit.isFocused();
    }

    /** The text blocks joined by new lines. */
    public String getContentText() {
        StringBuilder sb = new StringBuilder();
        for (SpEditText edit : getEditTexts()) {
            // A new line goes in only between non-empty pieces: blocks "a", "" and "b" give
            // "a\nb", and blocks "" then "b" give "b".
            if (sb.length() > 0 && edit.length() > 0) {
                sb.append("\n");
            }
            sb.append(edit.getText().toString());
        }
        return sb.toString();
    }

    /** The text blocks joined by new lines, with their marked pieces (not the fields' watchers). */
    public SpannableStringBuilder getContentSpannable() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (SpEditText edit : getEditTexts()) {
            // Uses the same joining rule as getContentText, so both give the same characters.
            if (sb.length() > 0 && edit.length() > 0) {
                sb.append("\n");
            }
            sb.append(new SpannableStringBuilder(edit.getText()));
        }
        return sb;
    }

    public EditText getFirstEditText() {
        return getEditTexts().get(0);
    }

    /** The text block with the caret (the last one used), or the first one. */
    public EditText getFocusedEditText() {
        // Falls back to the first text block when no block has been focused yet, or when the
        // remembered block is no longer a child of this layout.
        return focusedEdit != null && focusedEdit.getParent() == this ? focusedEdit : getFirstEditText();
    }

    public int getLastFocusIndex() {
        return lastFocusIndex;
    }

    public int getLastFocusPosition() {
        return lastFocusPosition;
    }

    public void focusEditTextAt(int index) {
        List<SpEditText> edits = getEditTexts();
        // Indexes count text blocks only, as lastFocusIndex does; an index out of range is
        // ignored.
        if (index >= 0 && index < edits.size()) {
            focusedEdit = edits.get(index);
            focusedEdit.requestFocus();
        }
    }

    /** The marked pieces of the type in every text block. */
    public List<SpEditText.SpanData> getSpDataList(int type) {
        List<SpEditText.SpanData> list = new ArrayList<>();
        for (SpEditText edit : getEditTexts()) {
            // The pieces are gathered block by block in reading order.
            list.addAll(edit.getSpDataList(type));
        }
        return list;
    }

    public List<PictureUnit> getPictures() {
        return pictures;
    }

    public void addPicture(PictureUnit unit) {
        pictures.add(unit);
    }

    /** Shows the picture's edited file again. */
    public void updatePicture(PictureUnit unit) {
        // Pictures are matched by equals against each child's tag, then retagged with the given
        // instance so later reads see its edited path.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (unit.equals(child.getTag())) {
                child.setTag(unit);
                showPicture((PipelineView) child, unit);
            }
        }
        // The list entry is replaced too, so getPictures and the views hold the same object.
        int index = pictures.indexOf(unit);
        if (index >= 0) {
            pictures.set(index, unit);
        }
    }

    /** Inserts the picture at the caret of the focused block, splitting its text. */
    public void insertPicture(PictureUnit unit) {
        SpEditText edit = (SpEditText) getFocusedEditText();
        // getSelectionStart gives -1 when the field has no selection; clamping to 0 then places
        // the picture before all of the block's text.
        int caret = Math.max(edit.getSelectionStart(), 0);
        Editable text = edit.getText();
        // The tail is read before the delete, because after it nothing would be left. For "hello
        // world" with the caret at 5, the block keeps "hello" and the new block gets " world".
        CharSequence rest = text.subSequence(caret, text.length());
        text.delete(caret, text.length());
        int index = indexOfChild(edit);
        // The picture goes right after the split block and the new block right after the picture,
        // which keeps the reading order.
        addView(newPictureView(unit), index + 1);
        SpEditText after = newEditText();
        addView(after, index + 2);
        // Setting the text fires the new block's watcher, so the count listener hears the body's
        // length again.
        after.setText(rest);
        // The new block is made current directly as well as through its focus listener, so the
        // next insertion goes after the picture.
        focusedEdit = after;
        after.requestFocus();
    }

    public void appendPicture(PictureUnit unit) {
        // Adds only the view, at the end of the body; the unit goes into pictures only if the
        // caller also calls addPicture.
        addView(newPictureView(unit));
    }

    public SpEditText appendEditText() {
        SpEditText edit = newEditText();
        addView(edit);
        return edit;
    }

    /** Removes every block and picture, leaving one empty text block; the title stays. */
    public void resetContent() {
        clearContent();
        appendEditText();
    }

    /** Removes every block and picture; the title stays. */
    public void clearContent() {
        // Starts at 1 to keep the title.
        removeViews(1, getChildCount() - 1);
        pictures.clear();
        focusedEdit = null;
    }

    public List<RichInfo> getRichInfos() {
        List<RichInfo> infos = new ArrayList<>();
        // Starts at 1 to skip the title; any other child that is not a text block is read as a
        // picture from its tag.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RichInfo info = new RichInfo();
            if (child instanceof SpEditText) {
                info.type = ViewDataType.TEXT.getValue();
                info.text = ((SpEditText) child).getText().toString();
                // Only the marked pieces of type 2 are kept with each block.
                info.spDataList = ((SpEditText) child).getSpDataList(2);
            } else {
                info.type = ViewDataType.IMAGE.getValue();
                info.picture = (PictureUnit) child.getTag();
            }
            infos.add(info);
        }
        return infos;
    }

    /**
     * The body as &lt;text&gt;…&lt;/text&gt; and &lt;image&gt;…&lt;/image&gt; blocks in their
     * order; a picture gives its address once uploaded, else its local file.
     */
    public String getRichContent() {
        // Every text block is written, even an empty one as <text></text>. For example, a block
        // "Hi" followed by a picture with no url and local file /a.jpg gives
        // <text>Hi</text><image>/a.jpg</image>.
        StringBuilder sb = new StringBuilder();
        for (RichInfo info : getRichInfos()) {
            if (info.type == ViewDataType.TEXT.getValue()) {
                sb.append("<text>").append(info.text).append("</text>");
            } else {
                sb.append("<image>").append(info.picture.url != null ? info.picture.url : info.picture.localPath)
                        .append("</image>");
            }
        }
        return sb.toString();
    }

    /** Pictures come back to the screen (request 534), which inserts them; nothing to do here. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Collects the text blocks in child order; every text-block index in this class refers to this
     * list.
     */
    private List<SpEditText> getEditTexts() {
        List<SpEditText> edits = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SpEditText) {
                edits.add((SpEditText) getChildAt(i));
            }
        }
        return edits;
    }

    private SpEditText newEditText() {
        final SpEditText edit = new SpEditText(getContext());
        // Reads editable now, so a later setEditable call doesn't reach this block.
        edit.setEnabled(editable);
        edit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On gaining focus the block becomes current for insertPicture, and its index
                    // is recorded before the hide listener runs.
                    focusedEdit = edit;
                    lastFocusIndex = getEditTexts().indexOf(edit);
                    if (hideListener != null) {
                        hideListener.onHide();
                    }
                }
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change in this block: it records the caret and reports the length
                // of the whole body as getContentText joins it, new lines included.
                lastFocusPosition = edit.getSelectionStart();
                if (countListener != null) {
                    countListener.onCountChanged(getContentText().length());
                }
            }
        });
        edit.setSpanRemoveListener(new SpEditText.SpanRemoveListener() {
            @Override
            public void onSpanRemoved(SpEditText.SpanData spData) {
                // The editor-wide listener is read at call time, so a listener set later still
                // hears blocks made earlier.
                if (spanRemoveListener != null) {
                    spanRemoveListener.onSpanRemoved(spData);
                }
            }
        });
        return edit;
    }

    private View newPictureView(PictureUnit unit) {
        PipelineView image = new PipelineView(getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_START);
        // Picture views are 160 dp high and drawn from the start, with bounds adjusted to the
        // image.
        image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 160)));
        image.setTag(unit);
        showPicture(image, unit);
        // A long press takes the picture out of the body.
        image.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the view and its list entry go; the text blocks on either side stay
                // separate blocks.
                removeView(v);
                pictures.remove(v.getTag());
                if (imageDeleteListener != null) {
                    imageDeleteListener.onImageDeleted();
                }
                return true;
            }
        });
        return image;
    }

    private void showPicture(PipelineView image, PictureUnit unit) {
        // An edited copy is used while its file exists; otherwise the original local file is
        // shown.
        String path = LocalPathUtils.exists(unit.editedLocalPath) ? unit.editedLocalPath : unit.localPath;
        // A picture already on the server (no local file) shows from its address.
        image.loadImage(path == null ? ImageUrlUtils.parseUri(unit.url) : ImageUrlUtils.fileToUri(new File(path)),
                Config.defaultConfig(), null);
    }
}
