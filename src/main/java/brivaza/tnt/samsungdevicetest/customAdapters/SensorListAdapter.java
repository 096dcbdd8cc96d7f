/*
 * Lists sensor entries, one row each, showing name, vendor, power consumption, maximum range,
 * resolution and a working or not-working status. An extra value line appears only when the entry
 * has one. The adapter holds the caller's list directly and caches each row's views in a holder
 * stored in the view's tag.
 */
package brivaza.tnt.samsungdevicetest.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.SensorListItem;

public class SensorListAdapter extends BaseAdapter {

    private List<SensorListItem> listSensors;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public SensorListAdapter(Context aContext, List<SensorListItem> list) {
        layoutInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context is kept to look up the status strings.
        mContext = aContext;
        // Stores a reference to the caller's list, not a copy.
        listSensors = list;
    }

    @Override
    public int getCount() {
        return listSensors.size();
    }

    @Override
    public Object getItem(int position) {
        return listSensors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up views only for a fresh row. Recycled rows reuse the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.sensor_list_test, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.sensor_list_name);
            holder.vendor = (TextView) convertView.findViewById(R.id.sensor_list_vendor_value);
            holder.powerCons = (TextView) convertView.findViewById(R.id.sensor_list_power_consumption_value);
            holder.maxRange = (TextView) convertView.findViewById(R.id.sensor_list_power_max_range_value);
            holder.resolution = (TextView) convertView.findViewById(R.id.sensor_list_resolution_value);
            holder.status = (TextView) convertView.findViewById(R.id.sensor_list_status_value);
            holder.value = (TextView) convertView.findViewById(R.id.sensor_list_value_value);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(listSensors.get(position).getName());
        holder.vendor.setText(listSensors.get(position).getVendor());
        holder.powerCons.setText(listSensors.get(position).getPowerConsumption());
        holder.maxRange.setText(listSensors.get(position).getMaxRange());
        holder.resolution.setText(listSensors.get(position).getResolution());
        // The boolean status picks the working or not-working string resource.
        if (listSensors.get(position).getStatus()) {
            holder.status.setText(mContext.getString(R.string.working));
        }
        else {
            holder.status.setText(mContext.getString(R.string.not_working));
        }
        String val = listSensors.get(position).getValue();
        // Both an empty string and null hide the value line. "".equals is false for null, so null
        // is caught by the second test. Visibility is set in both branches because a recycled row
        // may have been hidden by an earlier item.
        if ("".equals(val) || val == null) {
            holder.value.setVisibility(View.GONE);
        }
        else {
            holder.value.setVisibility(View.VISIBLE);
            holder.value.setText(val);
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout ll;
        TextView name;
        TextView vendor;
        TextView powerCons;
        TextView maxRange;
        TextView resolution;
        TextView status;
        TextView value;
    }
}
