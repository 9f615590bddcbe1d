/*
 * Lists oil samples as rows showing engine serial, kit number, update date, sample type, process
 * stage and who last updated each one. The adapter keeps its own copy of the samples, which
 * setItems replaces as a whole. Each bind stores the row's sample on its holder, and a tap passes
 * that stored sample to the SubmissionListFragment.ItemListener when one was given.
 */
package com.honeywell.aero.mysoap.ui.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.model.OilSample;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SampleAdapter extends RecyclerView.Adapter {

    /**
     * Never null: it starts empty, is filled by copying, and setItems installs a new list.
     */
    private List<OilSample> items = new ArrayList<>();

    private final SubmissionListFragment.ItemListener listener;

    /**
     * A null list leaves the adapter empty instead of failing.
     */
    public SampleAdapter(List<OilSample> items, SubmissionListFragment.ItemListener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSampleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createSampleViewHolder is the only factory used.
        bindItem((SampleViewHolder)(holder), position);
    }

    /**
     * Binds one row. The sample is saved on the holder, so the click handler reports whatever item
     * the holder shows at tap time, not the position it was first bound to.
     */
    public void bindItem(final SampleViewHolder holder, int position) {
        holder.draft = items.get(position);
        // The description is built from the position, so position 2 becomes "ListView_Cell_2".
        holder.itemView.setContentDescription("ListView_Cell_" + position);
        // Concatenating with "" turns the value into text, whatever its type.
        holder.engineSerialText.setText("" + items.get(position).getEngineSerialNumber());
        holder.kitNoText.setText("" + items.get(position).getSampleKitNo());
        // The pattern gives a two-digit day, a short month name and a four-digit year in the
        // device's default locale.
        SimpleDateFormat out = new SimpleDateFormat("dd MMM yyyy");
        holder.dateText.setText(out.format(items.get(position).getUpdateDate()));
        // getSampleType() and getProcessStage() must be non-null here.
        holder.typeText.setText(items.get(position).getSampleType().toString());
        holder.statusText.setText(items.get(position).getProcessStage().toString());
        // The text is set only when both values are present. Otherwise it is cleared, because
        // holders are reused between rows.
        if(items.get(position).getUpdatedBy() != null && items.get(position).getUpdatedTime() != null)
            holder.updatedText.setText(items.get(position).getUpdatedBy().toString() + " " + items.get(position).getUpdatedTime());
        else
            holder.updatedText.setText("");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Notify the active callbacks interface that an item has been selected.
                    listener.onItemSelected(holder.draft);
                }
            }
        });
    }

    /**
     * Replaces the content with a copy of drafts, or with an empty list when drafts is null, then
     * redraws every row.
     */
    public void setItems(List<OilSample> drafts) {
        this.items =  new ArrayList<>();
        if (drafts != null) {
            this.items.addAll(drafts);
        }
        notifyDataSetChanged();
    }

    /**
     * Inflates one row layout whatever the viewType, since the adapter has only one kind of row.
     */
    public SampleViewHolder createSampleViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_sample_draft, parent, false);
        return new SampleViewHolder(view);
    }

    /**
     * Caches the row's views; draft holds the sample last bound to this row.
     */
    public class SampleViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView engineSerialText;
        public final TextView kitNoText;
        public final TextView statusText;
        public final TextView dateText;
        public final TextView typeText;
        public final ImageView editButton;
        public final TextView updatedText;

        private OilSample draft;

        public SampleViewHolder(View view) {
            super(view);
            itemView = view;
            engineSerialText = (TextView) view.findViewById(R.id.textEngineSerialNo);
            kitNoText = (TextView) view.findViewById(R.id.textKitNo);
            statusText = (TextView) view.findViewById(R.id.textStatus);
            dateText = (TextView) view.findViewById(R.id.textDate);
            typeText = (TextView) view.findViewById(R.id.textType);
            editButton = (ImageView) view.findViewById(R.id.btnDraftEdit);
            updatedText = (TextView) view.findViewById(R.id.textUpdated);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + engineSerialText.getText() + "'";
        }
    }
}
