/*
 * Binds the LCD test rows to a ListView, one row per int in the given array. Each row's label and
 * result come from LcdTestActivity, so the list shows test progress by background colour.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivaza.tnt.samsungdevicetest.R;

public class LcdCustomAdapter extends BaseAdapter {

    private LcdTestActivity mLcdTest;
    /**
     * Only its length and order are used for rows; labels and results are looked up by position,
     * not by the stored values.
     */
    private int items[];

    public LcdCustomAdapter(LcdTestActivity activity, int[] itemList) {
        this.mLcdTest = activity;
        items = itemList;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the int boxed as an Integer.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the row's views in the row's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView textView;
        LinearLayout ll;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mLcdTest.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_item, parent, false);
            holder = new ViewHolder();
            holder.ll = (LinearLayout) convertView.findViewById(R.id.listview_item_layout);
            holder.textView = (TextView) convertView.findViewById(R.id.test_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 0 reads "1 . " followed by getItemName(0); the number shown is the position plus
        // one.
        String changeText = String.valueOf(position + 1) + " . " + mLcdTest.getItemName(position);
        holder.textView.setTextSize(25);
        holder.textView.setText(changeText);
        // 0 = not tested yet, 1 = passed, 2 = failed
        int retv = mLcdTest.getItemTestResult(position);
        // A recycled row may still carry another row's result colour.
        holder.ll.setBackground(null);
        // A result of -1, which LcdTestActivity gives for positions past its result array, matches
        // no branch and leaves the background cleared.
        if (retv == 0)
            holder.ll.setAlpha(1.0f);
        else if (retv == 1)
            holder.ll.setBackgroundColor(Color.GREEN);
        else if (retv == 2)
            holder.ll.setBackgroundColor(Color.GRAY);

        return convertView;
    }
}
