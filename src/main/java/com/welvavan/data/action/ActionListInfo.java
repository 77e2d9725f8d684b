package com.welvavan.data.action;

import com.welvavan.module.BaseInfo;

import java.util.List;

/**
 * A list of forum actions.
 */
public class ActionListInfo extends BaseInfo {
    public List<ActionInfo> list;
}
