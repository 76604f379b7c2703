/*
 * Feeds a RecyclerView of browse rows from a list of models, choosing one of three holder kinds by
 * model class: station rows, page rows (recent and favourite stations) and other list rows. Row
 * views are inflated as plain or card layouts and styled from the expanded-browse preference, and
 * each bind looks up the row's views afresh and fills them. Rows whose contents are station lists
 * can show an inline horizontal strip of stations through ExpandedStationAdapter, built from a
 * stored JSON copy or from a network request. All taps go to one shared OnClickListener.
 */
package com.sollavo.v2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.clockbyte.admobadapter.RecyclerViewAdapterBase;
import com.clockbyte.admobadapter.ViewWrapper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sollavo.core.models.GenericListModel;
import com.sollavo.core.models.ListModel;
import com.sollavo.core.models.ListStationModel;
import com.sollavo.core.models.Model;
import com.sollavo.core.models.PageModel;
import com.sollavo.core.requests.GenericListRequest;
import com.sollavo.core.requests.ModelRequest;
import com.sollavo.core.utils.LocaleUtils;
import com.sollavo.v2.common.PreferenceSettings;
import com.bralevio.v2.rc.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseListAdapterV2 extends RecyclerViewAdapterBase {

    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onCreateItemView, so the two switches must stay in step.
     */
    private static final int LIST_STATION_MODEL_TYPE = 0;
    private static final int PAGE_MODEL_TYPE = 1;
    private static final int OTHER_MODEL_TYPE = 2;

    /**
     * Held by reference, not copied, so changes made by the caller show up on the next count or
     * bind; this adapter never notifies itself of them.
     */
    private List<Model> browsedModels;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Package-private and possibly null; every use in this file checks it first, and it is handed
     * on to each ExpandedStationAdapter so strip taps reach the same receiver.
     */
    OnClickListener listener;

    /**
     * Read only when a row view is created, so changing it affects rows inflated afterwards, not
     * ones already created.
     */
    private boolean isCardItem;
    /**
     * Read at bind time; together with the expanded-browse preference and the row's contents it
     * decides whether a row shows its inline station strip.
     */
    private boolean canBeUsedExpanded;

    public BrowseListAdapterV2(Context context, List<Model> array) {
        this(context, array, null);
    }

    public BrowseListAdapterV2(Context context, List<Model> array, OnClickListener listener) {
        this.browsedModels = array;
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @param isCardItem - whether list items use the card layout
     */
    public void setIsCardItem(boolean isCardItem) {
        this.isCardItem = isCardItem;
    }

    /**
     * setting if current list can be expanded
     * @param canBeUsedExpanded
     */
    public void setCanBeUsedExpanded(boolean canBeUsedExpanded) {
        this.canBeUsedExpanded = canBeUsedExpanded;
    }

    @Override
    public Model getItem(int position) {
        // Returns null for an empty list; for a non-empty list the position must be in range.
        return !browsedModels.isEmpty() ? browsedModels.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder is a BrowseViewHolder, so the cast holds for
        // rows created here.
        BrowseViewHolder vHolder = (BrowseViewHolder)holder;
        vHolder.onBind(position);
    }

    @Override
    @NonNull
    public final ViewWrapper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = onCreateItemView(parent, viewType);
        BrowseViewHolder viewHolder = null;
        // Unknown view types fall back to the other-model holder, matching the fallback in
        // onCreateItemView.
        switch (viewType) {
            case LIST_STATION_MODEL_TYPE:
                viewHolder = new StationModelViewHolder(view);
                break;
            case PAGE_MODEL_TYPE:
                viewHolder = new PageModelViewHolder(view);
                break;
            case OTHER_MODEL_TYPE:
                viewHolder = new OtherModelViewHolder(view);
                break;
            default:
                viewHolder = new OtherModelViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    @NonNull
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // Chosen before the switch; station rows ignore it and always use their own layout.
        @LayoutRes int resId = isCardItem ? R.layout.browse_list_item_card : R.layout.browse_list_item;
        View view;
        switch (viewType) {
            case LIST_STATION_MODEL_TYPE:
                view = inflater.inflate(R.layout.browse_stations_item, parent, false);
                break;
            case PAGE_MODEL_TYPE:
            case OTHER_MODEL_TYPE:
                view = inflater.inflate(resId, parent, false);
                break;
            default:
                view = inflater.inflate(resId, parent, false);
                break;
        }
        // The preference is read once per created view, so a change only restyles rows inflated
        // afterwards, apart from the collapsed path, which flattens its own card.
        boolean enabled = PreferenceSettings.getInstance().isExpandedBrowse();
        setupCardView(view, enabled);
        return view;
    }

    @Override
    public int getItemCount() {
        return browsedModels.size();
    }

    private int getDrawableResource(String name) {
        // Looks a drawable up by resource name at run time; a name with no matching drawable gives
        // 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Override
    public int getItemViewType(int position) {
        // Only the model's class matters, with ListStationModel tested before PageModel;
        // everything else, including a null entry, gets type 2.
        Model model = browsedModels.get(position);
        if (model instanceof ListStationModel) {
            return LIST_STATION_MODEL_TYPE;
        } else if (model instanceof PageModel){
            return PAGE_MODEL_TYPE;
        } else {
            return OTHER_MODEL_TYPE;
        }
    }

    /**
     * Only card roots are changed. With the setting on, radius and elevation both take the
     * very_small_padding dimension and compat padding leaves room for the shadow; with it off,
     * both are 0 and the card lies flat. The card layout must contain a card_divider view.
     */
    private void setupCardView(View listItem, boolean expandedBrowseEnabled) {
        if (listItem instanceof CardView) {
            CardView listItemCardView = (CardView)listItem;
            float cornerRadius = expandedBrowseEnabled ? context.getResources().getDimension(R.dimen.very_small_padding) : 0;
            float elevation = expandedBrowseEnabled ? context.getResources().getDimension(R.dimen.very_small_padding) : 0;
            View dividerView = listItemCardView.findViewById(R.id.card_divider);
            dividerView.setVisibility(View.VISIBLE);
            listItemCardView.setRadius(cornerRadius);
            listItemCardView.setCardElevation(elevation);
            listItemCardView.setUseCompatPadding(expandedBrowseEnabled);
            listItemCardView.invalidate();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id names a slot, not a model, and it changes
        // when items shift.
        return position;
    }

    /**
     * Base holder that collects the views every row kind may use and records the bound model;
     * subclasses call its onBind first and then fill the views for their own kind.
     */
    public class BrowseViewHolder extends ViewWrapper {
        protected SimpleDraweeView logo;
        protected TextView caption;
        protected TextView childrenCount;
        protected View view;
        protected ImageView ourAppImage;
        ExpandedStationAdapter stationsAdapter;
        RecyclerView stationsList;
        TextView seeAll;
        Model currentModel;
        ViewGroup container;
        ProgressBar loadingIndicator;

        BrowseViewHolder(View view) {
            super(view);
            this.view = view;
        }

        /**
         * Views are looked up on each bind rather than once in the constructor. Every row layout
         * must contain horizontalStationsList, since a layout manager is set on it without a
         * check.
         */
        public void onBind(int position) {
            currentModel = browsedModels.get(position);
            caption = view.findViewById(R.id.browseTextView);
            boolean isRtlLocale = LocaleUtils.getInstance().isRtlLocale();
            // Right-to-left locales align the caption to the right and others to the left, always
            // centred vertically.
            int rtlDirection = isRtlLocale ? Gravity.RIGHT : Gravity.LEFT;
            caption.setGravity(rtlDirection | Gravity.CENTER_VERTICAL);
            logo = view.findViewById(R.id.browseImageView);
            ourAppImage = view.findViewById(R.id.our_app_checker);
            stationsList = itemView.findViewById(R.id.horizontalStationsList);
            seeAll = itemView.findViewById(R.id.view_all_stations);
            // A new horizontal layout manager replaces the previous one on each bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            stationsList.setLayoutManager(layoutManager);
            container = itemView.findViewById(R.id.expanded_browse_container);
            loadingIndicator = itemView.findViewById(R.id.children_count_loader_indicator);
            // The row view carries its model as its tag, and onAllClickListener receives this
            // view, so the model can be read back from it.
            view.setTag(currentModel);
        }
    }

    /**
     * Holder for rows that are neither stations nor pages; its model must be a ListModel, since
     * onBind casts to it.
     */
    private class OtherModelViewHolder extends BrowseViewHolder {

        OtherModelViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            if (ourAppImage != null) {
                ourAppImage.setVisibility(View.GONE);
            }

            // A null entry in the list arrives here as null and leaves the row unfilled apart from
            // the base bind.
            final ListModel listItem = (ListModel) currentModel;
            if (listItem != null){
                caption.setText(listItem.getText());
                caption.setTextColor(ContextCompat.getColorStateList(context, R.color.browse_selector));

                // Setting image
                if (!TextUtils.isEmpty(listItem.getImageSource())) {
                    logo.setVisibility(View.VISIBLE);
                    // The image source is a drawable resource name, resolved through
                    // getDrawableResource.
                    logo.setImageResource(getDrawableResource(listItem.getImageSource()));
                } else {
                    logo.setVisibility(View.GONE);
                }

                // Getting childrenCount
                childrenCount = view.findViewById(R.id.children_count);
                // The model's own count text is shown first; setupExpandedBrowse may later replace
                // it with the number of loaded items or hide it.
                if (listItem.getChildrenCount() != null) {
                    childrenCount.setText(listItem.getChildrenCount());
                    childrenCount.setVisibility(View.VISIBLE);
                } else {
                    childrenCount.setVisibility(View.GONE);
                }

                // Load the list contents, from the stored copy if there is one
                if (!TextUtils.isEmpty(PreferenceSettings.getInstance().restoreItemsCount(listItem.getListID()))) {
                    // The stored text is what the collapsed branch of setupExpandedBrowse saved
                    // under this list ID, namely GenericListModel.toString(). Text that does not
                    // parse hides the count, and no request is sent in that case.
                    String json = PreferenceSettings.getInstance().restoreItemsCount(listItem.getListID());
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        GenericListModel glm = new GenericListModel(jsonObj);
                        setupExpandedBrowse(view, glm, listItem);
                    } catch (JSONException e) {
                        childrenCount.setVisibility(View.GONE);
                    }
                } else {
                    GenericListRequest request = new GenericListRequest(listItem.getListID());
                    // The response can arrive after this holder has been recycled for another row.
                    // It is then dropped, so it does not change the row the holder shows now.
                    request.setHandler(new ModelRequest.ResponseHandler() {
                        @Override
                        public void onSuccess(ModelRequest request, Model response) {
                            // Identity comparison: the check passes only while this holder is
                            // still bound to the very same ListModel object, not merely an equal
                            // one.
                            if (request instanceof GenericListRequest && currentModel == listItem) {
                                if (response instanceof GenericListModel) {
                                    setupExpandedBrowse(view, (GenericListModel) response, listItem);
                                }
                            }
                        }

                        @Override
                        public void onFailure(ModelRequest request, Throwable error, String response) {
                            if (currentModel == listItem) {
                                childrenCount.setVisibility(View.GONE);
                                loadingIndicator.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Sending request:
                    request.send();
                }

                // Row taps pass the row view, tagged with its ListModel, to onAllClickListener.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAllClickListener(v);
                        }
                    }
                });
            }
        }

        /**
         * Chooses between the inline station strip and the plain count for a loaded list. Only the
         * first item is tested, so items [station, page] count as a station list. The strip needs
         * all three conditions: the expanded-browse preference, canBeUsedExpanded and a station as
         * the first item.
         */
        private void setupExpandedBrowse(View listItem, GenericListModel model, ListModel list) {
            boolean isStationsOnList = false;
            ArrayList<Model> listItemsFromModel = model.getListItems();
            if (listItemsFromModel != null) {
                if (!listItemsFromModel.isEmpty()) {
                    Model firstElement = listItemsFromModel.get(0);
                    if (firstElement instanceof ListStationModel) {
                        isStationsOnList = true;
                    }
                }
            }
            boolean expandedBrowse = PreferenceSettings.getInstance().isExpandedBrowse();
            if (expandedBrowse && canBeUsedExpanded && isStationsOnList) {
                // We show the view dealing with expanded browsing items here
                stationsAdapter = new ExpandedStationAdapter(context, model.getListItems(), listener);
                stationsList.setAdapter(stationsAdapter);
                container.setVisibility(View.VISIBLE);
                childrenCount.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
                // Bold is added on top of the current typeface; the collapsed path below sets the
                // caption back to normal.
                caption.setTypeface(caption.getTypeface(), Typeface.BOLD);
                seeAll.setText(LocaleUtils.getInstance().getString(R.string.see_all_title));
                seeAll.setVisibility(View.VISIBLE);
                // See-all taps deliver this view, tagged with the row's model, to the same
                // onAllClickListener as row taps.
                seeAll.setTag(currentModel);
                seeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAllClickListener(v);
                        }
                    }
                });
            } else {
                // Only this branch saves the list for later binds, so a list shown expanded is
                // requested again on every bind unless a copy was saved earlier.
                PreferenceSettings.getInstance().storeItemsCount(list.getListID(), model.toString());
                // The count shown is the number of loaded items, so 7 items give "7"; this
                // replaces any count text set in onBind.
                childrenCount.setText(String.valueOf(model.getListItems().size()));
                childrenCount.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                caption.setTypeface(null, Typeface.NORMAL);

                // We hide View dealing with expanded browsing items here
                container.setVisibility(View.GONE);
                seeAll.setVisibility(View.GONE);

                // Reset the card to its flat look
                setupCardView(listItem, false);
            }
        }
    }

    /**
     * Holder for station rows: it shows the name and logo, marks stations that have a WLS value,
     * and reports taps with the station model.
     */
    private class StationModelViewHolder extends BrowseViewHolder {
        public StationModelViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            final ListStationModel listItem = (ListStationModel) currentModel;
            // Mark stations that have a WLS stream
            if (listItem.getStationWLS() != null && !listItem.getStationWLS().equals("")) {
                ourAppImage.setSelected(true);
            } else {
                ourAppImage.setSelected(false);
            }
            caption.setText(listItem.getName());
            // The logo is decoded at about 100 by 100 pixels, and setOldController lets Fresco
            // reuse the recycled view's controller.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(listItem.getStationLogo()))
                    .setResizeOptions(new ResizeOptions(100, 100))
                    .build();
            AbstractDraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(logo.getController())
                            .setImageRequest(request)
                            .build();
            // A new hierarchy is built on each bind, with the same placeholder shown while loading
            // and on failure.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setFailureImage(R.drawable.album_cover_placeholder)
                    .setPlaceholderImage(R.drawable.album_cover_placeholder)
                    .build();

            logo.setHierarchy(hierarchy);
            logo.setController(controller);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // currentModel is read at tap time, so a recycled holder reports the
                        // station it is bound to now.
                        listener.onStationClickListener(currentModel);
                    }
                }
            });
            View dividerView = view.findViewById(R.id.card_divider);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for page rows: it fills the inline strip or a count from locally stored lists, with
     * no network request.
     */
    private class PageModelViewHolder extends BrowseViewHolder {
        PageModelViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            if (ourAppImage != null) {
                ourAppImage.setVisibility(View.GONE);
            }

            PageModel pageItem = (PageModel) currentModel;
            caption.setText(pageItem.getTitle(context));
            caption.setTextColor(ContextCompat.getColorStateList(context, R.color.browse_selector));

            // Getting childrenCount
            childrenCount = view.findViewById(R.id.children_count);

            List<Model> itemsList = null;
            int imageResourceId = 0;
            // Only RECENT and MY_STATIONS are handled; any other page type keeps a null list and
            // image id 0, so it shows a count of 0.
            switch (pageItem.getType()) {
                case RECENT:
                    imageResourceId = R.drawable.ic_browse_recent;
                    itemsList = PreferenceSettings.getInstance().readRecentList();
                    break;

                case MY_STATIONS:
                    imageResourceId = R.drawable.ic_browse_favorites;
                    itemsList = PreferenceSettings.getInstance().getStationsFromFavorites();
                    break;
            }

            boolean expandedBrowse = PreferenceSettings.getInstance().isExpandedBrowse();
            // Unlike list rows, the strip here is built from the stored items without checking
            // their type; an empty or missing list always shows the count instead.
            if (expandedBrowse && itemsList != null && itemsList.size() != 0 && canBeUsedExpanded) {
                // We show view dealing with expanded browsing items here
                stationsAdapter = new ExpandedStationAdapter(context, itemsList, listener);
                stationsList.setAdapter(stationsAdapter);
                container.setVisibility(View.VISIBLE);
                childrenCount.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
                seeAll.setText(LocaleUtils.getInstance().getString(R.string.see_all_title));
                seeAll.setVisibility(View.VISIBLE);
                seeAll.setTag(currentModel);
                seeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAllClickListener(v);
                        }
                    }
                });
            } else {
                // We hide views dealing with expanded browsing items here
                childrenCount.setText(String.valueOf(itemsList == null ? 0 : itemsList.size()));
                childrenCount.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                seeAll.setVisibility(View.GONE);
            }
            logo.setImageResource(imageResourceId);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAllClickListener(v);
                    }
                }
            });

        }
    }

    /**
     * Receiver for taps: onAllClickListener gets a row or see-all view whose tag holds the row
     * model, and onStationClickListener gets a station model from station rows or from a strip.
     */
    public interface OnClickListener {
        void onAllClickListener(View view);
        void onStationClickListener(Model station);
    }

}
