/*
 * Fills a RecyclerView from one of three sources, chosen by the fragment's arguments: a server
 * list request, the stored recent stations or the stored favourite stations. Taps either push a
 * new BrowseFragment onto MainActivity's back stack or open a station in ExpandedPlayerActivity.
 * The items list is shared with the adapter, and show() swaps its contents and notifies the
 * adapter.
 */
package com.sollavo.v2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollavo.core.models.GenericListModel;
import com.sollavo.core.models.ListModel;
import com.sollavo.core.models.ListStationModel;
import com.sollavo.core.models.Model;
import com.sollavo.core.models.PageModel;
import com.sollavo.core.requests.GenericListRequest;
import com.sollavo.core.requests.ModelRequest;
import com.sollavo.core.utils.Logger;
import com.sollavo.v2.activities.ExpandedPlayerActivity;
import com.sollavo.v2.activities.MainActivity;
import com.sollavo.v2.activities.PlayerBaseActivity;
import com.sollavo.v2.adapter.BrowseListAdapterV2;
import com.sollavo.v2.common.PreferenceSettings;
import com.bralevio.v2.rc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The browse page: with no arguments the server list "root" (card rows that can expand), else one
 * server list or the recent or favourite stations in plain rows.
 */
public class BrowseFragment extends BaseFragment implements BrowseListAdapterV2.OnClickListener {
    private static final String LIST_ID = "list_id";
    private static final String PAGE_TYPE = "page_type";

    /**
     * The same list instance is handed to the adapter. It changes only through show(), so the
     * adapter always sees the updates.
     */
    private final List<Model> items = new ArrayList<>();
    private BrowseListAdapterV2 adapter;

    private static BrowseFragment newInstance(String listId, PageModel.Type pageType) {
        Bundle args = new Bundle();
        args.putString(LIST_ID, listId);
        args.putSerializable(PAGE_TYPE, pageType);
        BrowseFragment fragment = new BrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_list, container, false);
    }

    @Override
    public void setupCreatedView(View createdView, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Only the root instance lacks arguments, because newInstance always sets a bundle, even
        // when its values are null.
        boolean root = args == null;
        adapter = new BrowseListAdapterV2(getActivity(), items, this);
        adapter.setIsCardItem(root);
        adapter.setCanBeUsedExpanded(root);
        RecyclerView list = (RecyclerView) createdView;
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        // Example: newInstance(null, RECENT) shows the stored recent stations, while
        // newInstance("42", null) leaves pageType null and requests list "42".
        PageModel.Type pageType = root ? null : (PageModel.Type) args.getSerializable(PAGE_TYPE);
        if (pageType == PageModel.Type.RECENT) {
            show(PreferenceSettings.getInstance().readRecentList());
        } else if (pageType == PageModel.Type.MY_STATIONS) {
            show(PreferenceSettings.getInstance().getStationsFromFavorites());
        } else {
            // The root page requests the list "root"; any other page requests the id it was given.
            new GenericListRequest(root ? "root" : args.getString(LIST_ID)).send(new ModelRequest.ResponseHandler() {
                @Override
                public void onSuccess(ModelRequest request, Model response) {
                    // The response is cast to GenericListModel, and its items replace the current
                    // ones.
                    show(((GenericListModel) response).getListItems());
                }

                @Override
                public void onFailure(ModelRequest request, Throwable error, String response) {
                    // A failure is only logged, so the list keeps its contents, which are empty on
                    // the first load.
                    Logger.logE("Browse list request failed: " + error);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws all rows each time the page returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    private void show(List<Model> models) {
        items.clear();
        items.addAll(models);
        adapter.notifyDataSetChanged();
    }

    @Override
    public PageModel.Type getDrawerItemType() {
        return PageModel.Type.BROWSE;
    }

    @Override
    public void onAllClickListener(View view) {
        // The clicked view's tag must hold a model. A PageModel opens a page of its type, and
        // anything else is cast to ListModel to open that list. Either page is stacked, so the
        // back key returns here.
        Model model = (Model) view.getTag();
        BrowseFragment page = model instanceof PageModel
                ? newInstance(null, ((PageModel) model).getType())
                : newInstance(((ListModel) model).getListID(), null);
        ((MainActivity) getActivity()).showPage(page, true);
    }

    @Override
    public void onStationClickListener(Model station) {
        // The station is stored as recent before it opens, and the RECENT page reads that list.
        PreferenceSettings.getInstance().addRecentStation((ListStationModel) station);
        Intent i = new Intent(getActivity(), ExpandedPlayerActivity.class);
        i.putExtra(ExpandedPlayerActivity.AUTOPLAY, true);
        i.putExtra(ExpandedPlayerActivity.SHOW_MODEL_KEY, ((ListStationModel) station).getShow());
        // No continuousPlay extra is added, so the player does not auto-advance after a station.
        i.putExtra("source", getPageSourceValue());
        ((PlayerBaseActivity) getActivity()).startActivity(i, null, true, false, false);
    }
}
