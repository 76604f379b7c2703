/*
 * Binds the horizontal station strip inside an expanded browse row, showing at most the first ten
 * stations of a copied list. Each tile shows a station name and a Fresco-loaded logo. A tap on the
 * tile's info container reports that tile's station to the shared
 * BrowseListAdapterV2.OnClickListener.
 */
package com.sollavo.v2.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sollavo.core.models.ListStationModel;
import com.sollavo.core.models.Model;
import com.bralevio.v2.rc.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandedStationAdapter extends RecyclerView.Adapter {
    /**
     * A copy of the list passed in, so later changes to the caller's list are not seen here.
     */
    public List<Model> stationsModels;
    Context context;
    private BrowseListAdapterV2.OnClickListener clickListener;

    public ExpandedStationAdapter(Context context, List<Model> stations, BrowseListAdapterV2.OnClickListener clickListener) {
        this.stationsModels = new ArrayList<>(stations);
        this.clickListener = clickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View constructedView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.browse_scroll_item, null, false);
        return new StationHolder(constructedView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((StationHolder) holder).bind(stationsModels.get(position));
    }

    @Override
    public int getItemCount() {
        // Caps the strip at ten tiles: 4 stations show 4, 10 show 10, and 15 show 10.
        return stationsModels.size() < 11 ? stationsModels.size() : 10;
    }

    private class StationHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView stationLogo;
        TextView stationName;

        /**
         * Set on each station bind and read when the tile is tapped, so a tap reports the station
         * bound now.
         */
        ListStationModel stationItem;

        public StationHolder(View itemView) {
            super(itemView);
            stationLogo = itemView.findViewById(R.id.browseImageView);
            stationName = itemView.findViewById(R.id.browseTextView);
            View wrapperView = itemView.findViewById(R.id.station_info_container);
            wrapperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A strip built with a null listener ignores taps. Before the first station
                    // bind, stationItem is null.
                    if (clickListener != null) {
                        clickListener.onStationClickListener(stationItem);
                    }
                }
            });
        }

        public void bind(Model model) {
            // Other model types are skipped, which leaves the tile with its previous name, logo
            // and stationItem.
            if (model instanceof ListStationModel) {
                stationItem = (ListStationModel) model;
                stationName.setText(stationItem.getName());
                // The logo is decoded at about 100 by 100 pixels, and the old controller is handed
                // on so Fresco can reuse it; loading and failure show the same placeholder used in
                // station rows.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(stationItem.getStationLogo()))
                        .setResizeOptions(new ResizeOptions(100, 100))
                        .build();
                AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(stationLogo.getController())
                                .setImageRequest(request)
                                .build();
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                        .setFailureImage(R.drawable.album_cover_placeholder)
                        .setPlaceholderImage(R.drawable.album_cover_placeholder)
                        .build();

                stationLogo.setHierarchy(hierarchy);
                stationLogo.setController(controller);
            }
        }
    }
}
