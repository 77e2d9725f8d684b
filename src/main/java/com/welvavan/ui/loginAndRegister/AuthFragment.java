/*
 * Two-page pager for authorization: page 0 is AuthFirstStepFragment and page 1 is
 * AuthSecondFragment. On each resume the page follows the login state. Page changes tell the host
 * AuthActivity which header buttons to show. The host drives the pager through nextOrFinish and
 * setPage.
 */
package com.welvavan.ui.loginAndRegister;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;

public class AuthFragment extends Fragment {

    private AuthFirstStepFragment firstStepFragment;

    private SelectedViewPager viewPager;

    /**
     * Created in onActivityCreated, then dismissed and cleared in onDestroy; showProgress does
     * nothing outside that span.
     */
    private LoadingDialog progressDialog;

    public static AuthFragment newInstance() {
        return new AuthFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-out users land on page 1 and logged-in users on page 0, checked again on each
        // resume.
        if (!AccountManager.getInstance().isLogin()){
            setPage(1);
        }
        else{
            setPage(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressDialog = new LoadingDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth, container, false);

        viewPager = (SelectedViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(new PagerSelectedAdapter(getChildFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                // The first page receives this fragment's arguments, so the name from AuthActivity
                // reaches it; firstStepFragment points to the latest instance the adapter built.
                if (position == 0) {
                    Bundle bundle = getArguments();
                    firstStepFragment = AuthFirstStepFragment.newInstance();
                    firstStepFragment.setArguments(bundle);
                    return firstStepFragment;
                }
                return AuthSecondFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (getActivity() instanceof AuthActivity) {
                    // With two pages, only index 1 is last. There the left button returns to page
                    // 0 and the right button is hidden; on page 0, back closes the screen and the
                    // right button shows.
                    if (position != viewPager.getAdapter().getCount() - 1) {
                        ((AuthActivity) getActivity()).setLeftButton(0, null);
                    } else {
                        ((AuthActivity) getActivity()).setLeftButton(1, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPager.setCurrentItem(0, true);
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }

    /**
     * Page 0 moves to page 1 and page 1 closes the host; before the view exists nothing happens.
     */
    public void nextOrFinish(){
        if (viewPager != null){
            if (viewPager.getCurrentItem() == 0){
                viewPager.setCurrentItem(1, true);
            }
            else{
                getActivity().finish();
            }
        }
    }

    public void setPage(int position){
        if (viewPager != null){
            // Only 0 and 1 are acted on; any other position is ignored, as is any call before the
            // view exists.
            if (position == 0){
                viewPager.setCurrentItem(0, true);
            }
            else if (position == 1){
                viewPager.setCurrentItem(1, true);
            }
        }
    }

    private void showProgress(boolean flag) {
        if (progressDialog != null) {
            if (flag) {
                progressDialog.show(getActivity(), "正在处理...", false);
            } else {
                progressDialog.dismiss();
            }
        }
    }
}
