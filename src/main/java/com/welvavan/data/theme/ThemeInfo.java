package com.welvavan.data.theme;

import com.welvavan.module.BaseInfo;

/**
 * The theme the user has chosen on the server; glorify_id 0 means none.
 */
public class ThemeInfo extends BaseInfo {
    public int glorify_id;
}
