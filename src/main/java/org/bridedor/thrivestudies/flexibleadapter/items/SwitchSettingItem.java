/*
 * Shows a settings row with a title and a switch bound to a boolean in the app's default
 * SharedPreferences under key. Each bind reads the stored value into switchState and into the
 * switch. Each tap, on either the row or the switch, flips switchState and writes it back. The
 * preference, the field and the switch stay in step as long as every change goes through these
 * listeners.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.bridedor.thrivestudies.R;

public class SwitchSettingItem extends AbstractFlexibleItem<SwitchSettingItem.LeaderViewHolder> {

    private String title;
    private String key;
    /**
     * In-memory copy of the preference; it is reset from SharedPreferences on each bind, so its
     * constructor value of false holds only before the first bind.
     */
    private Boolean switchState;
    private String order;

    public SwitchSettingItem(String title, String key, String order) {
        this.title = title;
        this.key = key;
        this.order = order;
        switchState = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_row_setting_switch;
    }

    @Override
    public LeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new LeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final LeaderViewHolder holder, final int position, final List payloads) {
        holder.mTitle.setText(title);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(holder.mContext);
        // A missing key reads as false, so a setting never saved starts off.
        switchState = sharedPref.getBoolean(key, false);

        // setChecked does not fire the click listener, so restoring the state here writes nothing
        // back.
        holder.mSwitch.setChecked(switchState);

        holder.itemView.setOnClickListener((view) -> {
            // Routes row taps through the switch, so the visual toggle and the save below each run
            // once, exactly as for a direct tap.
            holder.mSwitch.performClick();
        });

        holder.mSwitch.setOnClickListener((view) -> {
            // Flips the cached value instead of reading the switch: stored false, then bind sets
            // false, then a tap gives true, which is saved.
            switchState = !switchState;
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(holder.mContext).edit();
            editor.putBoolean(key, switchState);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later bind already reads the new value.
            editor.apply();
        });
    }

    public String getOrder() {
        return order;
    }

    class LeaderViewHolder extends FlexibleViewHolder {
        TextView mTitle;
        SwitchCompat mSwitch;
        Context mContext;

        LeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mTitle = view.findViewById(R.id.settingTitle);
            mSwitch = view.findViewById(R.id.settingSwitch);
            mContext = view.getContext();
        }
    }
}
