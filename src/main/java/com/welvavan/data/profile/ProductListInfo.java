package com.welvavan.data.profile;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of the credits shop, with the signed-in user's credits (null when signed out).
 */
public class ProductListInfo extends SimpleBaseInfo {
    public List<ProductItmInfo> products = new ArrayList<>();
    public UserCredits user;

    public List<ProductItmInfo> getProducts() {
        return products;
    }

    public UserCredits getUser() {
        return user;
    }
}
