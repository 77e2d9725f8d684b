package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * The sign-in rules text (TopicModule.requestSignInRuleDetail).
 */
public class SignInRuleIntroduce extends BaseInfo {
    /** The rules page that the WebView shows. */
    public String htmlUrl;
}
