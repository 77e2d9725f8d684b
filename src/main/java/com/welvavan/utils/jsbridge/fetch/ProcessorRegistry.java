package com.welvavan.utils.jsbridge.fetch;

import android.app.Activity;
import android.util.SparseArray;

import com.welvavan.utils.jsbridge.JsProcessor;
import com.welvavan.utils.jsbridge.call.PublishWishProcessor;
import com.welvavan.utils.jsbridge.call.RecommendImageListProcessor;
import com.welvavan.utils.jsbridge.call.RecommendTopicDetailProcessor;
import com.welvavan.utils.jsbridge.call.RecommendTopicListProcessor;
import com.welvavan.utils.jsbridge.call.RecommendVideoListProcessor;

/**
 * @brief: 各协议类型对象的统一创建管理
 */
public class ProcessorRegistry {

    /**
     * @brief 创建JS到客户端对应的处理对象
     * @return 存放对应的处理类
     */
    public static SparseArray<JsProcessor> createProcessors(Activity context) {
        // Each call builds a new array, so processors are not shared between callers. All of them
        // hold the same Activity.
        SparseArray<JsProcessor> processorSparseArray = new SparseArray<>();

        processorSparseArray.put(ProcessorType.TYPE_2, new RecommendTopicDetailProcessor(context));
        processorSparseArray.put(ProcessorType.TYPE_3, new RecommendTopicListProcessor(context));
        processorSparseArray.put(ProcessorType.TYPE_4, new RecommendVideoListProcessor(context));
        processorSparseArray.put(ProcessorType.TYPE_6, new RecommendImageListProcessor(context));
        // Insertion order does not matter, because SparseArray keeps keys sorted. Putting an
        // existing key again replaces the earlier processor, so each type must appear once.
        processorSparseArray.put(ProcessorType.TYPE_10, new PublishWishProcessor(context));
        // Types 12 and 13 have no entry, nor have 1, 5, 7, 8, 9, 11 and 14: nothing tells what
        // they do. SparseArray.get returns null for them. Any lookup must handle that before
        // calling process.

        return processorSparseArray;
    }
}
