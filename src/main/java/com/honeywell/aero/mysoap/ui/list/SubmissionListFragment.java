/*
 * Shows oil samples in a RecyclerView, either drafts or submitted (pending) ones, with an
 * empty-state image and two messages that are shown whenever the list is hidden and hidden
 * whenever it is shown. Rows come from the static lists in AppState: drafts go to a SampleAdapter,
 * and submitted samples go to a SampleListAdapter as plain Objects, so a placeholder Object can
 * sit between samples. filterItems narrows the list by search text and sets isFiltering. While
 * that flag is set, refreshList sends submitted refreshes to refreshFilteredList, which rebuilds
 * from the saved matches. Every public method uses the views found in onCreateView, so it must run
 * only after that.
 */
package com.honeywell.aero.mysoap.ui.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.model.OilSample;

import java.util.ArrayList;
import java.util.List;

/**
 * Needed because of the constructor with arguments. If the framework recreates the fragment
 * through the no-argument constructor, context and listener stay null and isDrafts stays false.
 */
@SuppressLint("ValidFragment")
public class SubmissionListFragment extends Fragment {
    /**
     * Given to SampleListAdapter only. The layout managers use the inflated view's context
     * instead.
     */
    private Context context;
    /**
     * A value of 1 or less gives a vertical list, and anything larger gives a grid with that many
     * columns.
     */
    private int columnCount = 1;
    /**
     * Passed to whichever adapter onCreateView builds.
     */
    private ItemListener listener;
    /**
     * Set once by the constructor. It picks the adapter type, and every method reads it to choose
     * which AppState list to use.
     */
    private boolean isDrafts = false;
    /**
     * Holds the last submitted-sample result of filterItems: a copy of the full pending list when
     * the filter is empty, otherwise only the matches. refreshFilteredList rebuilds from it, so it stays null until
     * filterItems has run on a submitted list.
     */
    private ArrayList<Object> items;
    /**
     * True only while the last filterItems call had a non-empty filter. Only the submitted branch
     * of refreshList reads it.
     */
    private boolean isFiltering = false;
    /**
     * These three views are the empty state. Each refresh path shows them exactly when it hides
     * recyclerView.
     */
    private ImageView emptyImage;
    private TextView emptyMessage, emptyDetailMessage;
    private RecyclerView recyclerView;

    /**
     * Leaves every field at its default: a submitted-samples list with no listener and no adapter
     * context.
     */
    public SubmissionListFragment(){}

    @SuppressLint("ValidFragment")
    public SubmissionListFragment(Context context, boolean isDrafts, ItemListener listener) {

        this.isDrafts = isDrafts;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                                  Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sample_list, container, false);
        // This local shadows the field. Here it feeds only the layout managers.
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        emptyImage = (ImageView) view.findViewById(R.id.nodata);
        emptyMessage = (TextView) view.findViewById(R.id.nodatamsg);
        emptyDetailMessage = (TextView) view.findViewById(R.id.noDataDetailMsg);

        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        // The drafts adapter is handed AppState.draftSamples itself. The submitted branch instead
        // builds a new List<Object> from the pending samples.
        if(isDrafts){
            recyclerView.setAdapter(new SampleAdapter(AppState.draftSamples, listener));

            // Only the drafts list gets this divider, drawn from the app's own drawable.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
            Drawable itemDecorator = getContext().getResources().getDrawable(R.drawable.divideritemdecoration);
            dividerItemDecoration.setDrawable(itemDecorator);
            recyclerView.addItemDecoration(dividerItemDecoration);
        } else {
            // The samples are collected as Objects so the same list type can later hold
            // placeholder entries.
            List<Object> items = new ArrayList<>();
            if (AppState.pendingSamples != null) {
                for (OilSample sample : AppState.pendingSamples) {
                    items.add(sample);
                }
                recyclerView.setAdapter(new SampleListAdapter(this.context, items, listener));
                recyclerView.setContentDescription("listView_submitted_" + items.size());
            }
            else {
                // With no pending list, the adapter starts with null items and the description
                // reports 0.
                recyclerView.setAdapter(new SampleListAdapter(this.context, null, listener));
                recyclerView.setContentDescription("listView_submitted_0");
            }
        }
        // A fresh view starts unfiltered. refreshList(-1) then fills the adapter without a
        // placeholder and sets the empty-state views to match.
        isFiltering = false;
        refreshList(-1);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // columnCount stays 1 unless getArguments() is non-null, in which case it takes the
        // "column-count" int.
        if (getArguments() != null) {
            // If arguments exist but lack this key, getInt gives 0, which still selects the linear
            // layout.
            columnCount = getArguments().getInt("column-count");
        }
    }

    /**
     * Matches by lowercasing both the sample's search text and the filter, then testing for a
     * substring, so "ab" matches "xAbc". An empty or null filter restores the full list. Both
     * non-empty branches return early, so only the empty-filter paths reach the closing lines that
     * show the list. For drafts, the matches go straight to the adapter and are not saved. For
     * submitted samples, they are kept in items for refreshFilteredList.
     */
    public void filterItems(String filterString) {

        // refreshList relies on this flag to rebuild from the filtered items instead of the full
        // pending list.
        isFiltering = !TextUtils.isEmpty(filterString);
        if (isDrafts) {
            if (TextUtils.isEmpty(filterString)) {
                // With no drafts, the adapter is left as it was, and execution falls through to
                // the closing lines.
                if (AppState.draftSamples != null && AppState.draftSamples.size() > 0) {
                    ((SampleAdapter) recyclerView.getAdapter()).setItems(AppState.draftSamples);
                    recyclerView.setContentDescription("listView_drafted_" + AppState.draftSamples.size());
                }
            } else {
                if (AppState.draftSamples != null && AppState.draftSamples.size() > 0) {
                    // Holds only the matching drafts, for this call only.
                    ArrayList copy = new ArrayList();
                    for (OilSample s : AppState.draftSamples) {
                        if (s.getSearchText().toLowerCase().contains(filterString.toLowerCase()))
                            copy.add(s);
                    }
                    // When nothing matches, the adapter keeps its previous rows and only the
                    // visibility changes.
                    if (copy.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyMessage.setVisibility(View.VISIBLE);
                        emptyDetailMessage.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.GONE);
                        emptyDetailMessage.setVisibility(View.GONE);
                        ((SampleAdapter) recyclerView.getAdapter()).setItems(copy);
                    }
                    recyclerView.setContentDescription("listView_drafted_" + copy.size());
                }
                // Returning here keeps the closing lines from overriding the visibility chosen
                // just above.
                return;
            }

        } else {
            // Replaced on every call, so with no pending samples it stays empty and a later refresh
            // shows the empty state.
            items = new ArrayList<>();
            if (TextUtils.isEmpty(filterString)) {
                if (AppState.pendingSamples != null && AppState.pendingSamples.size() > 0) {
                    items.clear();
                    for (OilSample sample : AppState.pendingSamples) {
                        items.add(sample);
                    }
                    ((SampleListAdapter) recyclerView.getAdapter()).setItems(items);
                    recyclerView.setContentDescription("listView_submitted_" + items.size());
                }
            } else {
                if (AppState.pendingSamples != null && AppState.pendingSamples.size() > 0) {
                    items.clear();
                    for (OilSample s : AppState.pendingSamples) {
                        if (s.getSearchText().toLowerCase().contains(filterString.toLowerCase()))
                            items.add(s);
                    }
                    // Unlike the drafts branch, the adapter is updated even when nothing matched,
                    // so it receives the empty list.
                    if (items.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyMessage.setVisibility(View.VISIBLE);
                        emptyDetailMessage.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.GONE);
                        emptyDetailMessage.setVisibility(View.GONE);
                    }
                    ((SampleListAdapter) recyclerView.getAdapter()).setItems(items);
                    recyclerView.setContentDescription("listView_submitted_" + items.size());
                }
                // Skips the closing lines, which would otherwise reveal the list over the empty
                // state.
                return;
            }
        }

        // Reached only with an empty filter. The list is shown even if the source list was null or
        // empty.
        recyclerView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.GONE);
        emptyDetailMessage.setVisibility(View.GONE);
    }

    /**
     * Builds a new list from the saved filtered items, never from AppState. A position of -1 gives
     * a plain setItems. Any other position calls replaceItems with a placeholder inserted. If
     * this.items is null, the adapter gets null and the empty state follows.
     */
    public void refreshFilteredList(int position) {
        List<Object> items = new ArrayList<>();
        if(this.items != null) {
            if(position == -1) {
                for (Object sample : this.items) {
                    items.add(sample);
                }
                ((SampleListAdapter) recyclerView.getAdapter()).setItems(items);
                recyclerView.setContentDescription("listView_submitted_" + items.size());
            } else {
                // The counter holds the index of the last entry added, the placeholder included.
                // It can therefore equal position only once. With items [A,B,C] and position 1,
                // the result is [A,B,placeholder,C], size 4. A position at or past the item count
                // adds no placeholder, yet replaceItems is still called.
                int counter = -1;
                for (Object sample : this.items) {
                    items.add(sample);
                    counter++;
                    // Insert a placeholder entry right after the given position
                    if(counter == position){
                        items.add(new Object());
                        counter++;
                    }
                }
                ((SampleListAdapter) recyclerView.getAdapter()).replaceItems(items, position);
                recyclerView.setContentDescription("listView_submitted_" + items.size());
            }
        } else {
            ((SampleListAdapter) recyclerView.getAdapter()).setItems(null);
            recyclerView.setContentDescription("listView_submitted_" + 0);
        }

        // The local list here, never null. Its size includes any placeholder, so a lone
        // placeholder would still count as content.
        if (items != null && items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
            emptyDetailMessage.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.VISIBLE);
            emptyDetailMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, a view created later hands null to its adapter, because nothing sets the
        // listener again.
        listener = null;
    }

    /**
     * Handed to both adapters, which are where any calls to it are made.
     */
    public interface ItemListener {
        void onItemSelected(OilSample item);
        void onItemSelectedAt(OilSample item, int position);
    }

    /**
     * Refreshes the list from AppState. For submitted samples, a position other than -1 inserts a
     * placeholder after that index, as in refreshFilteredList.
     */
    public void refreshList(int position){

        // Drafts ignore both position and any active filter, and always show the whole AppState
        // list.
        if (isDrafts) {
            ((SampleAdapter) recyclerView.getAdapter()).setItems(AppState.draftSamples);

            if (AppState.draftSamples != null && AppState.draftSamples.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                emptyDetailMessage.setVisibility(View.GONE);
                recyclerView.setContentDescription("listView_drafted_" + AppState.draftSamples.size());

            } else {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.VISIBLE);
                emptyDetailMessage.setVisibility(View.VISIBLE);
                recyclerView.setContentDescription("listView_drafted_" + 0);

            }
        } else {
            // While a submitted filter is active, the refresh rebuilds from the saved matches so
            // the filtered view survives.
            if(isFiltering){
                refreshFilteredList(position);
                return;
            }
            List<Object> items = new ArrayList<>();
            // An empty but non-null pending list still reaches the adapter as an empty list. A
            // null one reaches it as null. Both end in the empty state below.
            if(AppState.pendingSamples != null) {
                if(position == -1) {
                    for (OilSample sample : AppState.pendingSamples) {
                        items.add(sample);
                    }
                    ((SampleListAdapter) recyclerView.getAdapter()).setItems(items);
                    recyclerView.setContentDescription("listView_submitted_" + items.size());
                } else {
                    // Same placeholder insertion as in refreshFilteredList. With pending [A,B] and
                    // position 0, the adapter receives [A,placeholder,B].
                    int counter = -1;
                    for (OilSample sample : AppState.pendingSamples) {
                        items.add(sample);
                        counter++;
                        // Insert a placeholder entry right after the given position
                        if(counter == position){
                            items.add(new Object());
                            counter++;
                        }
                    }
                    ((SampleListAdapter) recyclerView.getAdapter()).replaceItems(items, position);
                    recyclerView.setContentDescription("listView_submitted_" + items.size());
                }
            } else {
                ((SampleListAdapter) recyclerView.getAdapter()).setItems(null);
                recyclerView.setContentDescription("listView_submitted_" + 0);
            }

            // Based on the local list, which stays empty when pending samples are null.
            if (items != null && items.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                emptyDetailMessage.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.VISIBLE);
                emptyDetailMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Like refreshList(int), except that it ignores any active filter. It also treats an empty
     * pending list the same as a missing one, giving the adapter null.
     */
    public void showItemsAt(int position){
        // The drafts handling here matches refreshList exactly.
        if (isDrafts) {
            ((SampleAdapter) recyclerView.getAdapter()).setItems(AppState.draftSamples);

            if (AppState.draftSamples != null && AppState.draftSamples.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                emptyDetailMessage.setVisibility(View.GONE);
                recyclerView.setContentDescription("listView_drafted_" + AppState.draftSamples.size());
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.VISIBLE);
                emptyDetailMessage.setVisibility(View.VISIBLE);
                recyclerView.setContentDescription("listView_drafted_" + 0);
            }
        } else {
            List<Object> items = new ArrayList<>();
            // An empty pending list takes the else branch, so the adapter gets null rather than an
            // empty list.
            if(AppState.pendingSamples != null && AppState.pendingSamples.size()>0) {
                if(position == -1) {
                    for (OilSample sample : AppState.pendingSamples) {
                        items.add(sample);
                    }
                    ((SampleListAdapter) recyclerView.getAdapter()).setItems(items);
                    recyclerView.setContentDescription("listView_submitted_" + items.size());
                } else {
                    // The same placeholder logic as refreshList, applied to the full pending list
                    // even while a filter is active.
                    int counter = -1;
                    for (OilSample sample : AppState.pendingSamples) {
                        items.add(sample);
                        counter++;
                        // Insert a placeholder entry right after the given position
                        if (counter == position) {
                            items.add(new Object());
                            counter++;
                        }
                    }
                    ((SampleListAdapter) recyclerView.getAdapter()).replaceItems(items, position);
                    recyclerView.setContentDescription("listView_submitted_" + items.size());
                }

                // Safe to show unconditionally here, because this branch needs at least one
                // pending sample.
                recyclerView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                emptyDetailMessage.setVisibility(View.GONE);
            } else {
                ((SampleListAdapter) recyclerView.getAdapter()).setItems(null);

                // Shows the empty state for both a null and an empty pending list.
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.VISIBLE);
                emptyDetailMessage.setVisibility(View.VISIBLE);
                recyclerView.setContentDescription("listView_submitted_" + 0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws every row each time the fragment starts. It depends on onCreateView having set
        // an adapter, which each of its branches does.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
