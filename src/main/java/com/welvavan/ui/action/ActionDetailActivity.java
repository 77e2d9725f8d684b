package com.welvavan.ui.action;

/**
 * Forum action (event) detail on the X5 web core. In its plain form it shows the action the same
 * way as {@link CompatActionDetailActivity}.
 */
public class ActionDetailActivity extends CompatActionDetailActivity {
}
