/*
 * Shows log-style lines in a recycler. Each line is stored as one underscore-joined string that
 * onBindViewHolder splits into time, account, content and detail fields. The list can be given at
 * construction or replaced through setData, which also refreshes the view; a null list counts as
 * empty.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltenia.smarthome.R;

import java.util.List;

public class LineRecyclerAdapter extends RecyclerView.Adapter<LineRecyclerAdapter.MyViewHolder> {
    List<String> lists;
    Context mContext;

    public LineRecyclerAdapter(List<String> lists, Context context) {
        this.lists = lists;
        mContext = context;
    }

    public void setData(List<String> lists, Context context) {
        this.lists = lists;
        mContext = context;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_line, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String entry = lists.get(position);
        // Each entry needs at least four parts in the order time_account_content_detail, so
        // "t_a_c_d" fills time "t", account "a", content "c" and detail "d". Parts after the
        // fourth are not shown, and an underscore inside a field shifts every later field.
        String[] split = entry.split("_");
        holder.content.setText(split[2]);
        holder.account.setText(split[1]);
        holder.time.setText(split[0]);
        holder.detail.setText(split[3]);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView time;
        TextView detail;
        TextView account;

        public MyViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.show_content);
            time = (TextView) itemView.findViewById(R.id.show_time);
            detail = (TextView) itemView.findViewById(R.id.show_detail);
            account = (TextView) itemView.findViewById(R.id.show_account);
        }
    }
}
