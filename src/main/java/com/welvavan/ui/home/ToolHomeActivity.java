package com.welvavan.ui.home;

/**
 * Home screen of the tool build, the screen its splash leads to. The home screen itself is
 * {@link HomeActivity}.
 */
public class ToolHomeActivity extends HomeActivity {
}
