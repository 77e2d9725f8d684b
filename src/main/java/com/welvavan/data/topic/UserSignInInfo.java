package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * The user's sign-in record (TopicModule.requestUserSignInInfo).
 */
public class UserSignInInfo extends BaseInfo {
    /** Days missed just before the current streak, which a make-up sign-in can fill; 0 when none. */
    public int cutDays;
    /** Credits (葫芦) a make-up sign-in of the missed days costs. */
    public int payCredits;
    /** The streak the user would have after a make-up sign-in. */
    public int afterComplete;
    /** The current streak of signed days. */
    public int continueDays;
}
