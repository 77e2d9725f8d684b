package com.welvavan.widget.caseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide laid over the whole window. Each step darkens the screen except one area (a view or a
 * rectangle in window coordinates) and shows its guide picture next to that area. A tap moves on
 * to the next step; a tap on the last step, or dismiss, removes the guide. Steps count from 0.
 */
public class CaseView extends FrameLayout {

    public interface GuideStepListener {
        void onGuideStepShown(int step);

        void onGuideStepHidden(int step);
    }

    private static class Step {
        View view;
        boolean circle;
        RectF rect;
        int imageRes;
    }

    private final Activity activity;
    private final List<Step> steps = new ArrayList<>();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private GuideStepListener stepListener;
    private int current = -1;
    private RectF currentArea;
    private Drawable currentImage;

    public CaseView(Context context) {
        super(context);
        activity = (Activity) context;
        setWillNotDraw(false);
        dimPaint.setColor(0xB0000000);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    /**
     * Adds a step that uncovers the given view; circle uncovers a circle around it instead of its
     * rectangle.
     */
    public CaseView addViewStep(View view, int imageRes, boolean circle) {
        Step step = new Step();
        step.view = view;
        step.circle = circle;
        step.imageRes = imageRes;
        steps.add(step);
        return this;
    }

    /**
     * Adds a step that uncovers a rectangle given in window coordinates.
     */
    public CaseView addRectStep(RectF rect, int imageRes) {
        Step step = new Step();
        step.rect = rect;
        step.imageRes = imageRes;
        steps.add(step);
        return this;
    }

    public void setStepListener(GuideStepListener listener) {
        this.stepListener = listener;
    }

    /**
     * Puts the guide over the window and shows its first step. Showing it again starts over.
     */
    public void show() {
        if (steps.isEmpty()) {
            return;
        }
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showStep(0);
    }

    public void dismiss() {
        if (current >= 0 && stepListener != null) {
            stepListener.onGuideStepHidden(current);
        }
        current = -1;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void nextStep() {
        if (current + 1 >= steps.size()) {
            dismiss();
            return;
        }
        if (stepListener != null) {
            stepListener.onGuideStepHidden(current);
        }
        showStep(current + 1);
    }

    private void showStep(int index) {
        current = index;
        Step step = steps.get(index);
        if (step.view != null) {
            int[] location = new int[2];
            step.view.getLocationInWindow(location);
            currentArea = new RectF(location[0], location[1], location[0] + step.view.getWidth(),
                    location[1] + step.view.getHeight());
        } else {
            currentArea = new RectF(step.rect);
        }
        currentImage = step.imageRes != 0 ? ContextCompat.getDrawable(getContext(), step.imageRes) : null;
        invalidate();
        if (stepListener != null) {
            stepListener.onGuideStepShown(index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The guide takes every touch, so nothing under it reacts while it is shown.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current < 0 || currentArea == null) {
            return;
        }
        int[] self = new int[2];
        getLocationInWindow(self);
        RectF area = new RectF(currentArea);
        area.offset(-self[0], -self[1]);

        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (steps.get(current).circle) {
            float radius = Math.max(area.width(), area.height()) / 2;
            dimPath.addCircle(area.centerX(), area.centerY(), radius, Path.Direction.CW);
        } else {
            dimPath.addRect(area, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);

        if (currentImage != null) {
            int w = currentImage.getIntrinsicWidth();
            int h = currentImage.getIntrinsicHeight();
            int left = (int) Math.max(0, Math.min(area.centerX() - w / 2f, getWidth() - w));
            // Below the area when it fits, otherwise above it.
            int top = area.bottom + h <= getHeight() ? (int) area.bottom : (int) Math.max(0, area.top - h);
            currentImage.setBounds(left, top, left + w, top + h);
            currentImage.draw(canvas);
        }
    }
}
