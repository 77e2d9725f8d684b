package com.welvavan.ui.base;

import com.welvavan.framework.base.widget.pager.PagerFragment;

/**
 * Root of the app's fragments; any of them can be a page of a pager.
 */
public class BaseFragment extends PagerFragment {
}
