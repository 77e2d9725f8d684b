/*
 * Groups of int constants named as modes, items, kinds and flags; the class only declares them and
 * nothing here reads them, so what each value means depends on the code that compares against it.
 */
package com.welvavan.ui.game;

public class GameConstants {

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = MODE_1;
    public static final int MODE_3 = 2;
    public static final int MODE_4 = 3;

    public static final int ITEM_0 = 0;
    public static final int ITEM_1 = 1;
    public static final int ITEM_2 = 2;
    public static final int ITEM_3 = 3;
    public static final int ITEM_4 = 4;
    public static final int ITEM_5 = 5;
    public static final int ITEM_6 = 6;
    public static final int ITEM_7 = 7;

    public static final int KIND_0 = 2;
    public static final int KIND_1 = 3;

    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
}
