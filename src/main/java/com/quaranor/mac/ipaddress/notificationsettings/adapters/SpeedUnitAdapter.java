/*
 * Supplies the rows of the speed-unit choice list. Each string in the given array becomes one row
 * inflated from prefs_list_item. The row whose position equals
 * AppSettingsActivity.selected_speed_unit_item gets the selected text colour and a visible check
 * icon. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.quaranor.mac.ipaddress.notificationsettings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranor.mac.ipaddress.R;
import com.quaranor.mac.ipaddress.notificationsettings.AppSettingsActivity;

public class SpeedUnitAdapter extends BaseAdapter {
    private final Context mContext;
    private LayoutInflater layout_inflater;
    String[] array_data;
    int selected_item;

    /**
     * array_item must not be null, because getCount and getView index it directly.
     */
    public SpeedUnitAdapter(Context context, String[] array_item, int selected_item) {
        this.mContext = context;
        this.layout_inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.array_data = array_item;
        this.selected_item = selected_item;
    }

    @Override
    public int getCount() {
        return array_data.length;
    }

    @Override
    public Object getItem(int position) {
        return array_data[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids match rows only while the array keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view already carries its holder in the tag, so the findViewById lookups run
        // only for newly inflated rows.
        if (convertView == null) {
            convertView = layout_inflater.inflate(R.layout.prefs_list_item, null);
            holder = new ViewHolder();
            holder.txt_name = convertView.findViewById(R.id.txt_name);
            holder.ic_done = convertView.findViewById(R.id.ic_done);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_name.setText(array_data[position]);

        // The check mark follows the activity's static field, so changing that field and redrawing
        // moves it; for example, with value 0 only the first row shows ic_done.
        if (AppSettingsActivity.selected_speed_unit_item == position) {
            holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.item_selected_text_color));
            holder.ic_done.setVisibility(View.VISIBLE);
        } else {
            // Both branches set the colour and the icon visibility, because a recycled row may
            // still carry the previous row's highlight.
            holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.item_normal_text_color));
            holder.ic_done.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView txt_name;
        ImageView ic_done;
    }
}
