/*
 * Holds RingLocalFragment, tagged with the download page for statistics, under the local rings
 * title.
 */
package com.welvavan.ui.area.ring;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.base.HTBaseActivity;

/** The rings downloaded on the device (RingLocalFragment), opened from the rings tab. */
public class RingLocalActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_local);
        setTitleText(getString(R.string.ring_local));
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ring_local_container,
                    RingLocalFragment.newInstance(RingStatistics.pageRingDownload)).commit();
        }
    }
}
