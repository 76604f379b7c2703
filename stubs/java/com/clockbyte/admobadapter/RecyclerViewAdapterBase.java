// Stand-in for the admobadapter library's RecyclerViewAdapterBase (only what the app's adapters use).
package com.clockbyte.admobadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerViewAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public ViewWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper(onCreateItemView(parent, viewType));
    }

    public abstract Object getItem(int position);

    protected abstract View onCreateItemView(ViewGroup parent, int viewType);
}
