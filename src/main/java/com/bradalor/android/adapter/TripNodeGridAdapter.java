/*
 * Flattens a Trip into a position-indexed list of grid cells and renders each cell from one shared
 * layout. getItems walks each trip day, adding the day and then its nodes after the first, and
 * ends with a single trailing entry. That entry is the serial next id as a Long when it is
 * non-zero, or otherwise the string "End". getView shows the layout section matching the cell's
 * type. setTrip rebuilds the list, and callers must notify the adapter afterwards.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.DateUtils;

public class TripNodeGridAdapter extends BaseAdapter {
    /**
     * Caches the three section layouts and their child views, and is stored as the recycled view's
     * tag so findViewById runs only on first inflation.
     */
    class ViewHolder{
        LinearLayout dayLayout;
        TextView day;
        TextView date;
        TextView picCount;

        LinearLayout nodeLayout;
        ImageView nodeIcon;
        TextView nodeName;

        LinearLayout textLayout;
        TextView text;
    }

    Context mContext;
    Trip mTrip;
    LayoutInflater mInflater;
    /**
     * Keys run from 0 to n-1 with no gaps, so position lookups behave like list indexes.
     */
    SparseArray<Object> mItems;

    public TripNodeGridAdapter(Context context, Trip trip) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setTrip(trip);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Example: two days with 3 and 1 nodes and no next id give day1, node2, node3, day2, "End",
     * which is 5 cells. A null trip gives an empty array.
     */
    SparseArray<Object> getItems(Trip trip){
        SparseArray<Object> nodeItems = new SparseArray<Object>();

        if (trip != null) {
            int position = 0;
            // 添加日程、节点以及结束语
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay day = trip.getCurrentTripDayList().get(i);

                nodeItems.put(position, day);
                position++;
                for (int j = 0; j < day.getCurrentNodeList().size(); j++) {
                    Node node = day.getCurrentNodeList().get(j);

                    // 列表头隐藏
                    if (j != 0) {
                        // The first node of each day is skipped and never gets a cell.
                        nodeItems.put(position, node);
                        position++;
                    }
                }
            }

            // 更多更新
            if (trip.getSerialNextId() != null && trip.getSerialNextId() != 0) {
                // A non-zero next id is stored as a cell, and the two end cases are mutually
                // exclusive, so there is always exactly one trailing cell for a non-null trip.
                nodeItems.put(position, trip.getSerialNextId());
                position++;
            } else {
                nodeItems.put(position, "End");
                position++;
            }
        }
        return nodeItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Object item = mItems.get(position);

        // A recycled view already carries its ViewHolder in the tag.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.train_grid_item, null);
            holder = new ViewHolder();
            holder.dayLayout = (LinearLayout) convertView.findViewById(R.id.train_grid_item_tripday_layout);
            holder.day = (TextView) convertView.findViewById(R.id.train_grid_item_tripday_day);
            holder.date = (TextView) convertView.findViewById(R.id.train_grid_item_tripday_date);
            holder.picCount = (TextView) convertView.findViewById(R.id.train_grid_item_tripday_pic_count);

            holder.nodeLayout = (LinearLayout) convertView.findViewById(R.id.train_grid_item_node_layout);
            holder.nodeIcon = (ImageView) convertView.findViewById(R.id.train_grid_item_node_type_icon);
            holder.nodeName = (TextView) convertView.findViewById(R.id.train_grid_item_node_name);

            holder.textLayout = (LinearLayout) convertView.findViewById(R.id.train_grid_item_text_layout);
            holder.text = (TextView) convertView.findViewById(R.id.train_grid_item_text);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        // Each branch hides the other two sections with INVISIBLE rather than GONE, so hidden
        // sections still take up their space in the cell.
        if (item instanceof TripDay) {
            // 日程标题栏
            holder.dayLayout.setVisibility(View.VISIBLE);
            holder.nodeLayout.setVisibility(View.INVISIBLE);
            holder.textLayout.setVisibility(View.INVISIBLE);

            TripDay day = (TripDay) item;
            holder.day.setText(String.format(mContext.getString(R.string.edit_trip_days), day.getDay()));

            // 日期更新
            if (day.getTripDate() != null) {
                // Days without a date show blank, so a recycled cell does not keep an old date.
                holder.date.setText(DateUtils.longString(mContext, day.getTripDate()));
            } else {
                holder.date.setText("");
            }

            // 图片数量更新
            holder.picCount.setText(String.format(mContext.getString(R.string.read_trip_photos_count), TripHelper.getPhotoList(day).size()));

        } else if (item instanceof Node) {

            holder.dayLayout.setVisibility(View.INVISIBLE);
            holder.nodeLayout.setVisibility(View.VISIBLE);
            holder.textLayout.setVisibility(View.INVISIBLE);

            Node node = (Node) item;
            // A null user-entry flag counts as false when picking the icon.
            holder.nodeIcon.setImageResource(TripHelper.getNotificationNodeTypeIconRes(node.getEntryType(), node.getAttractionType(), node.getUserEntry() == null ? false : node.getUserEntry()));
            holder.nodeName.setText(node.getEntryName());

        } else if (item.equals("End") || item instanceof Long){

            holder.dayLayout.setVisibility(View.INVISIBLE);
            holder.nodeLayout.setVisibility(View.INVISIBLE);
            holder.textLayout.setVisibility(View.VISIBLE);

            // A Long is the serial next id and shows the to-be-continued text; "End" shows the
            // closing text.
            if (item instanceof Long) {

                holder.text.setText(Html.fromHtml(mContext.getString(R.string.read_trip_grid_item_tobecontinue)));
            } else {
                holder.text.setText(Html.fromHtml(mContext.getString(R.string.read_trip_grid_item_theend)));
            }
        }

        return convertView;
    }

    public void setTrip(Trip trip) {
        // Rebuilds the flattened list immediately; the grid refreshes only after
        // notifyDataSetChanged.
        mTrip = trip;
        mItems = getItems(mTrip);
    }

}
