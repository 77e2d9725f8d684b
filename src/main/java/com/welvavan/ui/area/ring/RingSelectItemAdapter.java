/*
 * Adapter for rows of rings stored on the device, each showing its name and a play or pause icon
 * taken from RingInfo.playing. Tapping a row toggles playback of downUrl through the shared
 * AudioPlayer and, when it starts playing, records a statistics event with ringTag. The three
 * buttons pass downUrl to RingtoneSetter as the call, SMS or alarm ringtone. ringInfos is the
 * adapter's own list, filled by setRingInfos. After any row tap at most one entry has playing set,
 * because every flag is cleared before the tapped one is set.
 */
package com.welvavan.ui.area.ring;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;
import com.welvavan.audio.AudioPlayer;
import com.welvavan.audio.RingtoneSetter;
import com.welvavan.bbs.R;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.statistics.RingStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the rings on the device (downUrl is the file): a tap on the row plays or pauses it, the
 * buttons set it as the call, SMS or alarm ringtone.
 */
public class RingSelectItemAdapter extends BaseAdapter implements Themeable {

    private final Activity activity;
    private final String ringTag;
    /**
     * The adapter's own list; setRingInfos copies the entries given to it into this list.
     */
    private final List<RingInfo> ringInfos = new ArrayList<RingInfo>();

    public RingSelectItemAdapter(Activity activity, String ringTag) {
        this.activity = activity;
        this.ringTag = ringTag;
    }

    /**
     * clear true replaces the rows and false appends, e.g. 5 rows plus 3 appended gives 8; either
     * way the list is redrawn.
     */
    public void setRingInfos(List<RingInfo> rings, boolean clear) {
        if (clear) {
            ringInfos.clear();
        }
        ringInfos.addAll(rings);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ringInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return ringInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across a replace.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old listeners, so all of them are set again below for the ring
        // at this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_ring_select, parent, false);
        }
        final RingInfo info = ringInfos.get(position);
        ((TextView) convertView.findViewById(R.id.tv_ring_title)).setText(info.name);
        ((ImageView) convertView.findViewById(R.id.iv_play))
                .setImageResource(info.playing ? R.drawable.icon_ring_pause : R.drawable.icon_ring_play);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.playing) {
                    AudioPlayer.getInstance().pause();
                } else {
                    AudioPlayer.getInstance().play(info.downUrl);
                    RingStatistics.getInstance().onPlay(info, ringTag);
                }
                // The new state is read before every flag is cleared, because clearing first would
                // lose the tapped ring's state. E.g. A is playing and B is tapped: B plays, all
                // flags go false, then B is set true. A second tap on B pauses it and leaves B
                // false.
                boolean playing = !info.playing;
                for (RingInfo ring : ringInfos) {
                    ring.playing = false;
                }
                info.playing = playing;
                notifyDataSetChanged();
            }
        });
        convertView.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_1 sets the call ringtone, tv_2 the SMS tone and tv_3 the alarm, each from the
                // ring's downUrl.
                RingtoneSetter.getInstance().setCallRingtone(activity, info.downUrl);
            }
        });
        convertView.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtoneSetter.getInstance().setSmsRingtone(activity, info.downUrl);
            }
        });
        convertView.findViewById(R.id.tv_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtoneSetter.getInstance().setAlarmRingtone(activity, info.downUrl);
            }
        });
        return convertView;
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        // The title takes the primary text colour and the three buttons take the secondary one.
        setter.setTextColor(R.id.tv_ring_title, android.R.attr.textColorPrimary)
                .setTextColor(R.id.tv_1, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_2, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_3, android.R.attr.textColorSecondary);
    }
}
