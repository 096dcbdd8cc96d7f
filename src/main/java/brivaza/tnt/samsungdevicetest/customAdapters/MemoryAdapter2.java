/*
 * Shows one row per Memory entry with title, space figures, vendor, type and a good/bad status.
 * Each row also has a small PieGraph ring comparing free and used percentages. Rows use the view
 * holder pattern. Every field and the ring are rewritten on each bind, so recycled rows show only
 * the current item.
 */
package brivaza.tnt.samsungdevicetest.customAdapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.chartLib.PieGraph;
import brivaza.tnt.samsungdevicetest.chartLib.PieSlice;
import brivaza.tnt.samsungdevicetest.testutil.Memory;

public class MemoryAdapter2 extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Memory> listMemories;
    private Context context;

    public MemoryAdapter2(Context context, List<Memory> listMemories) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listMemories = listMemories;
        // The context is kept to look up the status strings.
        this.context = context;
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
        if (convertView == null){
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.memory_list_2, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.memory_title);
            holder.freeSpace = (TextView) convertView.findViewById(R.id.memory_free_space);
            holder.usedSpace = (TextView) convertView.findViewById(R.id.memory_used_space);
            holder.totalSpace = (TextView) convertView.findViewById(R.id.memory_total_space);
            holder.vendor = (TextView) convertView.findViewById(R.id.memory_vendor);
            holder.pieGraphIcon = (PieGraph) convertView.findViewById(R.id.memory_image_piechart);
            holder.vendor_row = (TableRow) convertView.findViewById(R.id.memory_row_vendor);
            holder.status = (TextView) convertView.findViewById(R.id.memory_status);
            holder.type = (TextView) convertView.findViewById(R.id.memory_type);
            holder.type_row = (TableRow) convertView.findViewById(R.id.type_row);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(listMemories.get(position).getTitle());
        holder.usedSpace.setText(listMemories.get(position).getUsedSpace());
        holder.freeSpace.setText(listMemories.get(position).getFreeSpace());
        holder.totalSpace.setText(listMemories.get(position).getTotalSpace());
        if ("NG".equals(listMemories.get(position).getVendor())) {
            // GONE collapses the vendor row entirely, unlike INVISIBLE, which keeps its space.
            holder.vendor_row.setVisibility(View.GONE);
        }
        else {
            holder.vendor_row.setVisibility(View.VISIBLE);
            holder.vendor.setText(listMemories.get(position).getVendor());
        }

        // A null type hides the type row. Visibility is reset in both branches for recycled rows.
        if (listMemories.get(position).getType() == null) {
            holder.type_row.setVisibility(View.GONE);
        }
        else {
            holder.type_row.setVisibility(View.VISIBLE);
            holder.type.setText(listMemories.get(position).getType());
        }

        // The boolean status picks between the good and bad string resources.
        if (listMemories.get(position).getStatus()) {
            holder.status.setText(context.getString(R.string.memory_good));
        }
        else {
            holder.status.setText(context.getString(R.string.memory_bad));
        }

        float dp = 50f;
        Resources r = convertView.getResources();
        // Converts 50 dp to pixels for the current screen. At a density of 2.0 this gives 100, and
        // the cast truncates any fraction.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        holder.pieGraphIcon.setThickness((int)px);
        // A recycled row still holds the slices of its previous item
        holder.pieGraphIcon.removeSlices();
        // Free is added first, so it starts at 12 o'clock, and used follows clockwise. Both
        // percentages are truncated to int, so 37.8 and 62.2 become 37 and 62. PieGraph divides by
        // their sum of 99, so the ring still closes. Each addSlice posts its own redraw.
        PieSlice slice = new PieSlice();
        slice.setColor(Color.parseColor("#C2C2C2"));
        slice.setValue((int)listMemories.get(position).getFreePercentage());
        holder.pieGraphIcon.addSlice(slice);
        slice = new PieSlice();
        slice.setColor(Color.parseColor("#D2A6C7"));
        slice.setValue((int)listMemories.get(position).getUsedPercentage());
        holder.pieGraphIcon.addSlice(slice);

        return convertView;
    }

    /**
     * Caches the row's child views, including the ring, so binding skips repeated lookups.
     */
    private class ViewHolder {
        TextView title;
        TextView freeSpace;
        TextView usedSpace;
        PieGraph pieGraphIcon;
        TextView totalSpace;
        TextView vendor;
        TableRow vendor_row;
        TableRow type_row;
        TextView status;
        TextView type;
    }
}
