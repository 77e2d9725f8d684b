/*
 * Hosts three replaceable child views, left, center and right, inside containers that come from a
 * base layout. Each slot can be set from a layout resource id or from a ready-made view. The
 * constructors inflate the base layout into this RelativeLayout, then read the title_bar_style
 * attributes for a background and the three slot layouts. Setting a layout id inflates it and
 * passes the view to the matching view setter. That setter removes the previous view from its
 * container and adds the new one, vertically centered. Subclasses reach the current slot views
 * through the protected fields.
 */
package com.welvavan.framework.base.widget.title;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welvavan.framework.ResIds;

/**
 * 管理标题栏
 */
public class TitleBar extends RelativeLayout {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Resource id from the bg attribute, or -1 when the attribute is absent; subclasses read it
	 * after the constructor has run.
	 */
	protected int backgroundRes;

	/**
	 * The last requested layout ids are stored even when they are not positive, so a getter
	 * returns -1 when the attribute was missing.
	 */
	private int leftLayoutRes;
	private int rightLayoutRes;
	private int centerLayoutRes;

	/**
	 * Each field holds the view currently placed in its container and stays null until a positive
	 * layout id or a non-null view is set.
	 */
	protected View leftView;
	protected View rightView;
	protected View centerView;

	public TitleBar(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}

	/**
	 * 初始化跟界面，指定各个界面的layout
	 */
	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Attaching to this bar puts the title_left, title_center and title_right containers in
		// place before the slot setters look them up with findViewById.
		mInflater.inflate(ResIds.layout.layout_title_bar_base, this, true);

		// defStyle is passed as the default style attribute and 0 as the default style resource.
		TypedArray ta = context.obtainStyledAttributes(attrs, ResIds.styleable.title_bar_style, defStyle,
				0);
		// The -1 default makes a missing attribute fail the > 0 checks, so no slot view is
		// inflated and no background is set for it.
		backgroundRes = ta.getResourceId(ResIds.styleable.title_bar_style_bg, -1);
		int left = ta.getResourceId(ResIds.styleable.title_bar_style_left, -1);
		int right = ta.getResourceId(ResIds.styleable.title_bar_style_right, -1);
		int center = ta.getResourceId(ResIds.styleable.title_bar_style_center, -1);

		setLeftLayout(left);
		setRightLayout(right);
		setCenterLayout(center);

		if (backgroundRes > 0) {
			setBackgroundResource(backgroundRes);
		}
		// Recycling returns the TypedArray for reuse, so every attribute read has to happen before
		// this call.
		ta.recycle();
	}

	public int getLeftLayout() {
		return leftLayoutRes;
	}

	public void setLeftLayout(int leftLayout) {
		setLeftLayoutWithParams(leftLayout, null);
	}

	/**
	 * The id is stored even when it is 0 or negative, but only a positive id inflates a view. For
	 * example, passing 0 records 0 and keeps the current view. Inflating with a null parent drops
	 * the root layout params from the layout file; the given params, or wrap_content ones, are
	 * used instead.
	 */
	public void setLeftLayoutWithParams(int leftLayout, LayoutParams params) {
		this.leftLayoutRes = leftLayout;
		if (leftLayoutRes > 0) {
			View view = mInflater.inflate(leftLayoutRes, null);
			setLeftViewWithParams(view, params);
		}
	}

	public View getLeftView() {
		return leftView;
	}

	/**
	 * Always uses fresh wrap_content params, so no layout rules come from the caller.
	 */
	public void setLeftView(View leftView) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLeftViewWithParams(leftView, params);
	}

	/**
	 * A null view is ignored and the current view stays. Otherwise the old view is removed first,
	 * so the container holds at most one slot view.
	 */
	public void setLeftViewWithParams(View leftView, LayoutParams params) {
		if (leftView != null) {
			if (this.leftView != null) {
				((ViewGroup) findViewById(ResIds.id.title_left)).removeView(this.leftView);
			}
			this.leftView = leftView;
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// The rule is added to the caller's params object itself, so params passed in come
			// back with CENTER_VERTICAL set.
			params.addRule(CENTER_VERTICAL);
			((ViewGroup) findViewById(ResIds.id.title_left)).addView(this.leftView, params);
		}
	}

	public int getRightLayout() {
		return rightLayoutRes;
	}

	public void setRightLayout(int rightLayout) {
		setRightLayoutWithParams(rightLayout, null);
	}

	public void setRightLayoutWithParams(int rightLayout, LayoutParams params) {
		this.rightLayoutRes = rightLayout;
		if (rightLayoutRes > 0) {
			View view = mInflater.inflate(rightLayoutRes, null);
			setRightViewWithParams(view, params);
		}
	}

	public View getRightView() {
		return rightView;
	}

	public void setRightView(View rightView) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setRightViewWithParams(rightView, params);
	}

	public void setRightViewWithParams(View rightView, LayoutParams params) {
		if (rightView != null) {
			if (this.rightView != null) {
				((ViewGroup) findViewById(ResIds.id.title_right)).removeView(this.rightView);
			}
			this.rightView = rightView;
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// The right view is pinned to its container's right edge as well as vertically
			// centered.
			params.addRule(CENTER_VERTICAL);
			params.addRule(ALIGN_PARENT_RIGHT);
			((ViewGroup) findViewById(ResIds.id.title_right)).addView(this.rightView, params);
		}
	}

	public int getCenterLayout() {
		return centerLayoutRes;
	}

	/**
	 * There is no params variant for the center slot; setCenterView always uses wrap_content with
	 * CENTER_VERTICAL.
	 */
	public void setCenterLayout(int centerLayout) {
		this.centerLayoutRes = centerLayout;
		if (centerLayoutRes > 0) {
			View view = mInflater.inflate(centerLayoutRes, null);
			setCenterView(view);
		}
	}

	public View getCenterView() {
		return centerView;
	}

	/**
	 * Same rule as the side setters: null is ignored, and a non-null view replaces the previous
	 * one in the title_center container.
	 */
	public void setCenterView(View centerView) {
		if (centerView != null) {
			if (this.centerView != null) {
				((ViewGroup) findViewById(ResIds.id.title_center)).removeView(this.centerView);
			}
			this.centerView = centerView;
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_VERTICAL);
			((ViewGroup) findViewById(ResIds.id.title_center)).addView(this.centerView, params);
		}
	}
}
