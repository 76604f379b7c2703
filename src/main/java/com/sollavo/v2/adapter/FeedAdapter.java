/*
 * Shows a feed of posts, each drawn by a FeedCardView built in code at full width and wrapped
 * height. setFeed replaces the whole data set and redraws. Each bind fills the card, hides its
 * hero chooser, and attaches tap handlers to the card and its playlist image that report the post
 * and its position to one listener. The bound position is also stored as a tag on both views and
 * takes precedence in those handlers.
 */
package com.sollavo.v2.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.clockbyte.admobadapter.RecyclerViewAdapterBase;
import com.sollavo.core.models.PostModel;
import com.sollavo.v2.view.FeedCardView;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerViewAdapterBase {
    private OnFeedItemClickListener mListener;
    /**
     * Owned by the adapter: setFeed copies into it, so later changes to the caller's list do not
     * affect the rows.
     */
    private final List<PostModel> mDataSet = new ArrayList<>();

    public void setFeed(List<PostModel> feed) {
        // A null feed leaves the adapter empty.
        mDataSet.clear();
        if (feed != null) {
            mDataSet.addAll(feed);
        }

        notifyDataSetChanged();
    }

    public void setOnFeedItemClickListener(OnFeedItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public PostModel getItem(int position) {
        return !mDataSet.isEmpty() ? mDataSet.get(position) : null;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        FeedCardView feedCardView = new FeedCardView(parent.getContext());
        feedCardView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return feedCardView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PostModel feedItem = getItem(position);
        final FeedCardView feedCardView = (FeedCardView) holder.itemView;
        // A recycled card may still show the chooser from its previous post, so it is hidden
        // before the new details are set.
        feedCardView.getHeroView().hideChooserViewIfVisible();
        feedCardView.setDetails(feedItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    int positionToPass = position;
                    // A tag that differs from the captured position wins. A tag that is not an
                    // Integer throws, which is caught, and the captured position is kept.
                    try {
                        if (v.getTag() != null) {
                            if (position != (int) v.getTag())
                                positionToPass = (int) v.getTag();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The range check drops taps whose position no longer fits the data, for
                    // example after setFeed shrank the list.
                    if (positionToPass >= 0 && positionToPass < mDataSet.size())
                        mListener.onFeedItemClick(getItem(positionToPass), positionToPass);
                }
            }
        });

        feedCardView.getHeroView().getPlaylistImage().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int positionToPass = position;
                    try {
                        if (v.getTag() != null) {
                            if (position != (int) v.getTag())
                                positionToPass = (int) v.getTag();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (mListener != null && positionToPass >= 0 && positionToPass < mDataSet.size())
                        mListener.onFeedItemClick(getItem(positionToPass), positionToPass);
                }
                // Fires when the finger lifts, so a scroll that starts on the image (which ends in
                // a cancel) opens nothing. Returns false so the touch still goes on to the image,
                // which takes the click, so the card does not open the post again.
                return false;
            }
        });
        // The tags are set after the listeners and hold the same position those listeners
        // captured.
        holder.itemView.setTag(position);
        feedCardView.getHeroView().getPlaylistImage().setTag(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface OnFeedItemClickListener {
        void onFeedItemClick(PostModel feedItem, int position);
    }

    /**
     * Holder whose card click reports getAdapterPosition at tap time rather than a position
     * captured at bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(FeedCardView feedCardView) {
            super(feedCardView);

            feedCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        mListener.onFeedItemClick(getItem(position), position);
                    }
                }
            });
            feedCardView.setTag(getAdapterPosition());
        }
    }
}
