/*
 * Lists circles followed by one footer row, choosing per row between an image layout, used when a
 * title image is present, and a text-image layout that shows the first two characters of the name.
 * Each bind stores a position in the view id and a string tag naming the view's role; onClick and
 * onTouch switch on that tag and report through OnRecyclerViewItemClickListener. The subscribe
 * button is shown only for unsubscribed circles and reports on touch down instead of on click.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.model.circle.CircleInfo;
import com.lanneria.athit.ui.widget.CircleImageView;
import com.lanneria.athit.ui.widget.CircleTextImage;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.github.fenlaza.util.ViewFinder;

import java.util.List;

public class CircleListRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnTouchListener {

    /**
     * Role tags written in onBindViewHolder and matched in onClick and onTouch; the strings must
     * agree on both sides.
     */
    private static final String TAG_ITEM = "tag_item";
    private static final String TAG_SUBSCRIBE_BTN = "tag_subscribe_btn";
    private static final String TAG_ITEM_FOOTER = "tag_item_footer";
    /**
     * View types returned by getItemViewType and used to pick the layout in onCreateViewHolder.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_TEXT_IMAGE = 3;

    private List<CircleInfo> mList;

    private Context mContext;

    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public CircleListRecyclerAdapter(List<CircleInfo> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type other than the three constants, which are the only values
        // getItemViewType returns.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == TYPE_NORMAL) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_list, viewGroup, false);
            // Each row type uses the adapter as its click listener; the tag set at bind time
            // decides what a click does.
            view.setOnClickListener(this);
            viewHolder = new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_list_footer, viewGroup, false);
            view.setOnClickListener(this);
            viewHolder = new FooterViewHolder(view);
        } else if (viewType == TYPE_TEXT_IMAGE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_list_text_image, viewGroup, false);
            view.setOnClickListener(this);
            viewHolder = new TextImageViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            CircleInfo info = mList.get(position);
            // A blank or whitespace-only title counts as missing; getItemViewType already sends
            // such rows to the text-image layout, so this fallback only matters if the item
            // changes between the type choice and the bind.
            if (info.getTitleImage() != null && info.getTitleImage().trim().length() > 0) {
                Glide.with(mContext)
                        .load(info.getTitleImage())
                        .error(R.drawable.img_load_fail)
                        .centerCrop()
                        .into(((ViewHolder) holder).mCIVCircleTitleImage);
            } else {
                ((ViewHolder) holder).mCIVCircleTitleImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_load_fail));
            }
            ((ViewHolder) holder).mTVCircleTitle.setText(info.getSubscribeName());
            ((ViewHolder) holder).mTVCircleDescription.setText(info.getDescription());
            // An isSubscribe of exactly 0 shows the button; any other value hides it with
            // INVISIBLE, which keeps its space in the row.
            if (info.getIsSubscribe() == 0) {
                ((ViewHolder) holder).mIFTVCircleSubscribe.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).mIFTVCircleSubscribe.setVisibility(View.INVISIBLE);
            }
            ((ViewHolder) holder).mIFTVCircleSubscribe.setOnTouchListener(this);
            ((ViewHolder) holder).mIFTVCircleSubscribe.setId(position);
            ((ViewHolder) holder).mIFTVCircleSubscribe.setTag(TAG_SUBSCRIBE_BTN);
            // Row clicks report this id as the position through onItemClick.
            holder.itemView.setId(position);
            holder.itemView.setTag(TAG_ITEM);
        }
        // When the list is empty the footer is the only row and is made invisible; otherwise it is
        // shown.
        if (holder instanceof FooterViewHolder) {
            if (mList.size() < 1) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
            holder.itemView.setTag(TAG_ITEM_FOOTER);
        } else if (holder instanceof TextImageViewHolder) {
            CircleInfo info = mList.get(position);
            ((TextImageViewHolder) holder).mCTITextImage.setId(info.getId());
            ((TextImageViewHolder) holder).mCTITextImage.setText(info.getSubscribeName().substring(0, Math.min(2, info.getSubscribeName().length())));
            ((TextImageViewHolder) holder).mTVCircleTitle.setText(info.getSubscribeName());
            ((TextImageViewHolder) holder).mTVCircleDescription.setText(info.getDescription());
            if (info.getIsSubscribe() == 0) {
                ((TextImageViewHolder) holder).mIFTVCircleSubscribe.setVisibility(View.VISIBLE);
            } else {
                ((TextImageViewHolder) holder).mIFTVCircleSubscribe.setVisibility(View.INVISIBLE);
            }
            ((TextImageViewHolder) holder).mIFTVCircleSubscribe.setOnTouchListener(this);
            ((TextImageViewHolder) holder).mIFTVCircleSubscribe.setId(position);
            ((TextImageViewHolder) holder).mIFTVCircleSubscribe.setTag(TAG_SUBSCRIBE_BTN);
            holder.itemView.setId(position);
            holder.itemView.setTag(TAG_ITEM);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still has a count of 1.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index size: with 3 circles, positions 0 to 2 are circles and position
        // 3 is the footer.
        if (position == mList.size()) {
            return TYPE_FOOTER;
        } else {
            if (mList.get(position).getTitleImage() != null && mList.get(position).getTitleImage().trim().length() != 0) {
                return TYPE_NORMAL;
            } else {
                return TYPE_TEXT_IMAGE;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the item and footer tags are handled; any other tag reaches the end of the switch
        // with no action.
        switch ((String) v.getTag()) {
            case TAG_ITEM:
                if (null != mOnRecyclerViewItemClickListener) {
                    mOnRecyclerViewItemClickListener.onItemClick(v.getId());
                }
                break;
            case TAG_ITEM_FOOTER:
                if (null != mOnRecyclerViewItemClickListener) {
                    mOnRecyclerViewItemClickListener.onFooterItemClick();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN reports, so one press calls onSubscribeBtnClick once even though move
        // and up events follow.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch ((String) v.getTag()) {
                case TAG_SUBSCRIBE_BTN:
                    if (null != mOnRecyclerViewItemClickListener) {
                        mOnRecyclerViewItemClickListener.onSubscribeBtnClick(v.getId());
                    }
                    break;
            }
        }
        // true: mean the event is over,doesn't other trigger;
        return true;
    }

    /**
     * Row holder for circles that have a title image.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTVCircleTitle;
        private final TextView mTVCircleDescription;
        private final CircleImageView mCIVCircleTitleImage;
        private final IconFontTextView mIFTVCircleSubscribe;

        public ViewHolder(View view) {
            super(view);
            mTVCircleTitle = (TextView) ViewFinder.findView(view, R.id.tv_circle_title);
            mTVCircleDescription = (TextView) ViewFinder.findView(view, R.id.tv_circle_description);
            mCIVCircleTitleImage = (CircleImageView) ViewFinder.findView(view, R.id.civ_circle_title_image);
            mIFTVCircleSubscribe = (IconFontTextView) ViewFinder.findView(view, R.id.iftv_circle_subscribe);
        }
    }

    /**
     * Row holder for circles without a title image, showing a CircleTextImage in its place.
     */
    public static class TextImageViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTVCircleTitle;
        private final TextView mTVCircleDescription;
        private final CircleTextImage mCTITextImage;
        private final IconFontTextView mIFTVCircleSubscribe;

        public TextImageViewHolder(View view) {
            super(view);
            mTVCircleTitle = (TextView) ViewFinder.findView(view, R.id.tv_circle_title);
            mTVCircleDescription = (TextView) ViewFinder.findView(view, R.id.tv_circle_description);
            mCTITextImage = (CircleTextImage) ViewFinder.findView(view, R.id.cti_text_image);
            mIFTVCircleSubscribe = (IconFontTextView) ViewFinder.findView(view, R.id.iftv_circle_subscribe);
        }
    }

    /**
     * Holder for the single trailing row.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTVOpenCircle;

        public FooterViewHolder(View view) {
            super(view);
            mTVOpenCircle = (TextView) ViewFinder.findView(view, R.id.tv_open_circle);
        }
    }

    /**
     * onItemClick and onSubscribeBtnClick receive the row position stored in the view id;
     * onFooterItemClick takes none.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int position);

        void onFooterItemClick();

        void onSubscribeBtnClick(int position);

    }
}
