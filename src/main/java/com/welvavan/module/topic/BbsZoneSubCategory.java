package com.welvavan.module.topic;

import com.welvavan.data.category.TopicCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to the request for the boards of one forum zone: tag header rows (type 1) and the boards
 * under each, in list order.
 */
public class BbsZoneSubCategory {
    public List<TopicCategory> categories = new ArrayList<>();
}
