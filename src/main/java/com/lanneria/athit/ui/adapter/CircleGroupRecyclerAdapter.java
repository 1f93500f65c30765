/*
 * Shows circle categories in a RecyclerView, painting the selected one white and the rest light
 * grey. Each bind writes the position into the item view's id, and the adapter's one click
 * listener reads that id back and reports it through OnRecyclerViewItemClickListener. The
 * highlight follows whatever isSelected returns at bind time.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.circle.CircleCategory;
import com.github.fenlaza.util.ViewFinder;

import java.util.List;

public class CircleGroupRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context mContext;
    private List<CircleCategory> mList = null;
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;

    public CircleGroupRecyclerAdapter(Context context, List<CircleCategory> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_group, viewGroup, false);
        // The adapter is the click listener for every row; the row to report is found later from
        // the view id.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The colour is set in both branches, so a recycled row never keeps the previous row's
        // background.
        CircleCategory data = mList.get(position);
        ((ViewHolder) holder).mTVCircleGroupName.setText(data.getName());
        if (data.isSelected()) {
            ((ViewHolder) holder).mLCircleGroupBg.setBackgroundColor(Color.WHITE);
        } else {
            ((ViewHolder) holder).mLCircleGroupBg.setBackgroundColor(Color.parseColor("#eeeeee"));
        }
        // The id is only as current as the last bind of this row; onClick reports it as the
        // position.
        holder.itemView.setId(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (mOnRecyclerViewItemClickListener != null) {
            mOnRecyclerViewItemClickListener.onItemClick(v.getId());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTVCircleGroupName;
        public final LinearLayout mLCircleGroupBg;

        public ViewHolder(View view) {
            super(view);
            mTVCircleGroupName = (TextView) ViewFinder.findView(view, R.id.tv_circle_group_name);
            mLCircleGroupBg = (LinearLayout) ViewFinder.findView(view, R.id.l_circle_group_bg);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        /**
         * Receives the position that was stored in the clicked view's id at bind time.
         */
        void onItemClick(int position);
    }

}
