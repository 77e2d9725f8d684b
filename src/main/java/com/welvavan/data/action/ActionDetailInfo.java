package com.welvavan.data.action;

import com.welvavan.module.BaseInfo;

/**
 * One forum action (event) with its text, the answer of the action detail request.
 */
public class ActionDetailInfo extends BaseInfo {
    public ActionInfo detail;
    public String content;
}
