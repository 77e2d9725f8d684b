/*
 * Shows either a user's points or gourds from the ProfileInfo parcel passed in the intent, chosen
 * by the type extra, with no request made for the score itself. For gourds it also fetches the
 * product list. On success the ProductLayout is shown and filled; otherwise it stays as the layout
 * file sets it.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.profile.ProductListInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.module.ServerUrls;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * A user's points (TYPE_INTEGRAL) or gourds (TYPE_HULU), from the PROFILE_INFO extra. With gourds
 * the credits shop's products follow.
 */
public class ProfileScoreActivity extends HTBaseActivity {

    public static final int TYPE_INTEGRAL = 0;
    public static final int TYPE_HULU = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileInfo info = getIntent().getParcelableExtra("PROFILE_INFO");
        // Any type other than TYPE_HULU, including a missing extra, shows points.
        boolean hulu = getIntent().getIntExtra("type", TYPE_INTEGRAL) == TYPE_HULU;
        setContentView(R.layout.activity_profile_score);
        TextView text = (TextView) findViewById(R.id.tv_score);
        // Without the parcel, the text keeps the layout's default.
        if (info != null) {
            text.setText(hulu ? "葫芦 " + info.getCredits() : "积分 " + info.getIntegral());
        }
        setTitleText(hulu ? "我的葫芦" : "我的积分");
        if (hulu) {
            loadProducts();
        }
    }

    private void loadProducts() {
        final ProductLayout products = (ProductLayout) findViewById(R.id.product_layout);
        products.setActivity(this);
        // The callback runs on the ExecutorProvider executor, so the views are touched only inside
        // runOnUiThread.
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance().setPath(ServerUrls.ProductListUrl).build(),
                ProductListInfo.class).subscribe(new DataSourceSubscriber<ProductListInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ProductListInfo> dataSource) {
                final ProductListInfo list = dataSource.getResult();
                // A null list or one not marked as a success is ignored, just like a failure.
                if (list != null && list.isSucc()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            products.setVisibility(View.VISIBLE);
                            products.bindData(list);
                        }
                    });
                }
            }

            // Failure is silent; the product layout stays as it was inflated.
            @Override
            protected void onFailure(DataSourceResult<ProductListInfo> dataSource) {
            }
        }, com.welvavan.image.core.common.executors.ExecutorProvider.getExecutor());
    }
}
