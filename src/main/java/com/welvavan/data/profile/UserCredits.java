package com.welvavan.data.profile;

/**
 * The signed-in user's credits, sent with the product list.
 */
public class UserCredits {
    public long credits;

    public long getCredits() {
        return credits;
    }
}
