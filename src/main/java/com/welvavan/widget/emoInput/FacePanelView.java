/*
 * Shows the shared face codes plus a trailing [删除] key in a seven-column grid, one text cell per
 * code. A tap wraps that cell's code in a FaceItem and hands it to the listener. With no listener
 * set, or after onDestroy, the tap is dropped. Subclasses restyle cells through styleFace.
 */
package com.welvavan.widget.emoInput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel: a grid of the faces and a delete key ([删除]); a tap tells the listener.
 */
public class FacePanelView extends GridView {

    public interface FaceSelectListener {
        void onFaceSelected(FaceItem item);
    }

    private FaceSelectListener faceSelectListener;
    protected final ArrayAdapter<String> faceAdapter;

    public FacePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        // The copy lets the delete key be appended without touching the shared FACES list. 20
        // faces plus the key give 21 cells, which is three full rows of seven.
        List<String> faces = new ArrayList<>(EmojiManager.FACES);
        faces.add("[删除]");
        faceAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, faces) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(12);
                styleFace(view);
                return view;
            }
        };
        setAdapter(faceAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (faceSelectListener != null) {
                    faceSelectListener.onFaceSelected(new FaceItem(faceAdapter.getItem(position)));
                }
            }
        });
    }

    public void setFaceSelectListener(FaceSelectListener listener) {
        this.faceSelectListener = listener;
    }

    /** Lets go of the listener when the screen closes. */
    public void onDestroy() {
        faceSelectListener = null;
    }

    /**
     * Empty here. It runs on every bind, recycled cells included, so a subclass colour reaches
     * each cell.
     */
    protected void styleFace(TextView view) {
    }
}
