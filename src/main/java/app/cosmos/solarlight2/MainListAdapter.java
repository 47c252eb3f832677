/*
 * Backs the scan list with the SearchListVO rows in data. getView reuses a recycled row and
 * inflates the platform's two-line layout only when none is given; it fills the name, then the
 * RSSI and address. For example, rssi "-60" and address 00:11:22:33:44:55 give "RSSI -60
 * 00:11:22:33:44:55".
 */
package app.cosmos.solarlight2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.cosmos.solarlight2.DTO.SearchListVO;

import java.util.ArrayList;

/**
 * The scan list: BLECallback fills data, and a tap stores the row's name and address in
 * connectName and connectAddr for the detail screen.
 */
public class MainListAdapter extends BaseAdapter {
    ArrayList<SearchListVO> data = new ArrayList<SearchListVO>();
    String connectName;
    String connectAddr;

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SearchListVO getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift whenever data is cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SearchListVO item = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("RSSI " + item.getRssi() + "  " + item.getAddress());
        return convertView;
    }
}
