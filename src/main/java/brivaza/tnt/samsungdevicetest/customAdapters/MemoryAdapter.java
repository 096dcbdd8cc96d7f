/*
 * Shows one row per Memory entry with title, used, free and total space, plus a vendor row.
 * Lookups are cached in a per-row holder. The adapter reads the caller's list directly, so changes
 * to that list appear once the list view is refreshed.
 */
package brivaza.tnt.samsungdevicetest.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.Memory;

public class MemoryAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Memory> listMemories;

    public MemoryAdapter(Context context, List<Memory> listMemories) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stores a reference to the caller's list, not a copy.
        this.listMemories = listMemories;
    }

    @Override
    public int getCount() {
        return listMemories.size();
    }

    @Override
    public Object getItem(int position) {
        return listMemories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its views are looked up and cached in the tag. A recycled
        // row takes its holder back from the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.memory_list, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.memory_title);
            holder.freeSpace = (TextView) convertView.findViewById(R.id.memory_free_space);
            holder.usedSpace = (TextView) convertView.findViewById(R.id.memory_used_space);
            holder.totalSpace = (TextView) convertView.findViewById(R.id.memory_total_space);
            holder.vendor = (TextView) convertView.findViewById(R.id.memory_vendor);
            holder.vendor_row = (TableRow) convertView.findViewById(R.id.memory_row_vendor);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(listMemories.get(position).getTitle());
        holder.usedSpace.setText(listMemories.get(position).getUsedSpace());
        holder.freeSpace.setText(listMemories.get(position).getFreeSpace());
        holder.totalSpace.setText(listMemories.get(position).getTotalSpace());
        // "NG" marks an entry with no vendor. Putting the literal first avoids a
        // NullPointerException when the vendor is null. Both branches set visibility because a
        // recycled row keeps the previous item's state. INVISIBLE still reserves the row's space.
        if ("NG".equals(listMemories.get(position).getVendor())) {
            holder.vendor_row.setVisibility(View.INVISIBLE);
        }
        else {
            holder.vendor_row.setVisibility(View.VISIBLE);
            holder.vendor.setText(listMemories.get(position).getVendor());
        }

        return convertView;
    }

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        TextView title;
        TextView freeSpace;
        TextView usedSpace;
        TextView totalSpace;
        TextView vendor;
        TableRow vendor_row;
    }
}
