/*
 * Feeds a list of InfoListClass rows to a list view, showing each row's info and ans text in two
 * text views inflated from list_layout. Recycled row views keep their text views in a holder
 * stored as the view's tag, so the findViewById lookups run once per inflated row.
 */
package com.quaranor.mac.ipaddress;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class WifiinfoListAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<InfoListClass> info_list = new ArrayList<>();
    /**
     * Static, so each constructor call replaces it and every adapter uses the inflater from the
     * latest activity.
     */
    static LayoutInflater mLayoutInflater;
    InfoListClass row_info;


    public WifiinfoListAdapter(Activity activity, ArrayList<InfoListClass> info_list) {

        this.activity = activity;
        this.info_list = info_list;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {

        TextView ques;
        TextView ans;
    }

    @Override
    public int getCount() {
        return info_list.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public InfoListClass getItem(int i) {
        return info_list.get(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        WifiinfoListAdapter.ViewHolder holder;
        if (convertView == null) {
            // A null convertView means nothing to recycle; attachToRoot is false because the list
            // view adds the row itself.
            convertView = mLayoutInflater.inflate(R.layout.list_layout, viewGroup, false);
            holder = new WifiinfoListAdapter.ViewHolder();
            holder.ques = convertView.findViewById(R.id.ques);
            holder.ans = convertView.findViewById(R.id.ans);
            convertView.setTag(holder);
        } else {
            holder = (WifiinfoListAdapter.ViewHolder) convertView.getTag();
        }

        // Overwritten on every getView call.
        row_info = getItem(i);

        holder.ques.setText(row_info.info);
        holder.ans.setText(row_info.ans);

        return convertView;
    }
}
