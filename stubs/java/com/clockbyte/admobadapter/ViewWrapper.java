// Stand-in for the admobadapter library's ViewWrapper: a plain holder of one item view.
package com.clockbyte.admobadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewWrapper extends RecyclerView.ViewHolder {

    public ViewWrapper(View itemView) {
        super(itemView);
    }
}
