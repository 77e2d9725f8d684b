package com.welvavan.data;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a list reply: its items, with the reply's cursor for the next page (start) and
 * whether more follow (more).
 */
public class TableList extends ArrayList<Object> {
    public String start;
    public int more;

    public TableList(JSONObject reply) {
        start = reply.optString("start", "0");
        more = reply.optInt("more");
    }
}
