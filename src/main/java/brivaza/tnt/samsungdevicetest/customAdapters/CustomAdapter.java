/*
 * Backs a list of test entries and filters them by test name. The constructor copies the given
 * list twice. originalList keeps every entry, while actualList holds the rows shown. filter
 * rebuilds actualList from originalList and notifies the list. getCount, getItem and getView all
 * read actualList, so positions follow the filtered order.
 */
package brivaza.tnt.samsungdevicetest.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

public class CustomAdapter extends BaseAdapter {

    private ArrayList<TestItemManager.ItemTestInfo> originalList;
    private ArrayList<TestItemManager.ItemTestInfo> actualList;
    private Context mContext;

    public CustomAdapter(Context mContext, ArrayList<TestItemManager.ItemTestInfo> list) {
        this.mContext = mContext;
        // Separate copies let filter clear actualList without touching originalList, and changes
        // to the caller's list later have no effect here.
        actualList = new ArrayList<>(list);
        originalList = new ArrayList<>(list);
    }

    @Override
    public int getCount() {
        return actualList.size();
    }

    @Override
    public Object getItem(int position) {
        return actualList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's place in the filtered list, so it changes whenever filter runs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Rows are inflated once and their looked-up views are cached in the tag. A recycled row
        // reuses its holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_item, parent, false);
            holder = new ViewHolder();

            holder.ll = (LinearLayout) convertView.findViewById(R.id.listview_item_layout);
            holder.textView = (TextView) convertView.findViewById(R.id.test_name);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (actualList != null) {
            TestItemManager.ItemTestInfo itemTestInfo = actualList.get(position);
            // The number shown comes from the item, not the row, so filtering can leave gaps such
            // as "2." followed by "5.".
            holder.textView.setText(itemTestInfo.getPosition() + ". " + itemTestInfo.getTest_name());
        }

        return convertView;
    }

    /**
     * str must not be null. An empty string restores every entry; otherwise matching ignores case,
     * so "cam" keeps names containing "Cam" or "CAM".
     */
    public void filter(String str) {
        actualList.clear();
        if (str.isEmpty()) {
            actualList.addAll(originalList);
        }
        else {
            for (int i = 0; i < originalList.size(); i++) {
                if (originalList.get(i).getTest_name().toLowerCase().contains(str.toLowerCase())) {
                    actualList.add(originalList.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView textView;
        LinearLayout ll;
    }
}
