package com.welvavan.data;

import com.welvavan.module.BaseInfo;

/**
 * Answer to the user area request that HomeResourceRequester.requestUserArea sends.
 */
public class UserAreaResp extends BaseInfo {
}
