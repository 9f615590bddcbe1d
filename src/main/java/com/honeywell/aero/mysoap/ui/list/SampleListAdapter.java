/*
 * Shows oil samples in a RecyclerView in which a sample row can be expanded to show a detail row
 * beneath it. The items list mixes OilSample entries (view type 0, bound to SampleViewHolder) with
 * plain Object placeholders (view type 1). A placeholder at index expandedPosition + 1 stands for
 * the detail row, which reads its sample from the entry just above it. Row clicks change that list
 * and the expansion indices directly, and most paths then call notifyDataSetChanged so every row
 * is bound again with fresh positions. setItems starts over with no row expanded.
 */
package com.honeywell.aero.mysoap.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.logging.CustomTypefaceSpan;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.ProcessStage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SampleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds samples plus any inserted placeholders. Its indices are adapter positions, so each
     * insert or remove shifts every row after it by one.
     */
    private List<Object> items = new ArrayList<>();
    private final SubmissionListFragment.ItemListener clickListener;
    /**
     * Index of the expanded sample row, or -1 when no row is expanded.
     */
    private int expandedPosition = -1;
    /**
     * The last row that was expanded before a switch to another row, or -1. It is used during a
     * switch to find the placeholder that must be removed.
     */
    private int previousExpandedPosition = -1;

    /**
     * The given list is copied into this adapter's own ArrayList, so the placeholders added later
     * never show up in the caller's list; a null list leaves the adapter empty.
     */
    public SampleListAdapter(Context context, List<Object> items, SubmissionListFragment.ItemListener clickListener) {
        if (items != null)
            this.items.addAll(items);
        this.clickListener = clickListener;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry that is not an OilSample is treated as a detail placeholder, so this returns
        // only 0 or 1.
        return items.get(position) instanceof OilSample ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater;
        switch (viewType) {
            case 0:
                inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.fragment_sent_sample, parent, false);
                return new SampleViewHolder(view);
            case 1:
                inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.fragment_sent_sample_status, parent, false);
                // The detail row needs no fields of its own; onBindViewHolder finds its child
                // views through itemView each time it binds.
                return new RecyclerView.ViewHolder(view) {

                };
        }

        // Not reached for the view types that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Object item = items.get(position);

        if (item instanceof OilSample) {
            //Expandable views
            final OilSample sample = (OilSample) item;
            final SampleViewHolder vh = (SampleViewHolder) holder;
            vh.sample = sample;
            // Concatenating with "" turns the serial and kit values into text whatever their type.
            vh.engineSerialText.setText("" + sample.getEngineSerialNumber());
            vh.kitNoText.setText("" + sample.getSampleKitNo());
            // Prints two-digit day, abbreviated month name and four-digit year, using the default
            // locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            vh.dateText.setText(dateFormat.format(sample.getUpdateDate()));
            vh.typeText.setText(sample.getSampleType().toString());
            vh.statusText.setText(sample.getProcessStage().toString());
            vh.cellView.setContentDescription("ListView_Cell_" + position);

            // Completed samples show the recommendation instead of the status; other stages, and
            // completed samples without one, reset the recommendation views, because holders are
            // reused between rows.
            if (sample.getProcessStage() == ProcessStage.Complete) {
                if (sample.getRecommendation() != null) {
                   vh.recommendationText.setText(sample.getRecommendation());
                   vh.recommendationMessageText.setVisibility(View.VISIBLE);
                   vh.recommendationText.setVisibility(View.VISIBLE);
                    String message = sample.getRecommendation();
                    // An empty recommendation skips this block, so the image keeps whatever
                    // drawable and visibility the reused holder already had.
                    if (message != null && !TextUtils.isEmpty(message)) {
                        // Matching ignores case, so "normal" and "NORMAL" pick the same icon; an
                        // unknown text clears the icon but still leaves the image visible.
                        if (message.equalsIgnoreCase("NORMAL"))
                            vh.recommendationImage.setImageResource(R.mipmap.normal);
                        else if (message.equalsIgnoreCase("RESAMPLE-CONTINUE"))
                            vh.recommendationImage.setImageResource(R.mipmap.resample_continue);
                        else if (message.equalsIgnoreCase("RESAMPLE-AWAIT RESULTS"))
                            vh.recommendationImage.setImageResource(R.mipmap.resample_await);
                        else if (message.equalsIgnoreCase("RESAMPLE IMMEDIATELY"))
                            vh.recommendationImage.setImageResource(R.mipmap.resample_immediate);
                        else if (message.equalsIgnoreCase("INSPECT PER COMMENTS"))
                            vh.recommendationImage.setImageResource(R.mipmap.inspect_per_comments);
                        else if (message.equalsIgnoreCase("INSPECT"))
                            vh.recommendationImage.setImageResource(R.mipmap.inspect);
                        else
                            vh.recommendationImage.setImageDrawable(null);
                        vh.recommendationImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    vh.recommendationText.setText("");
                    vh.recommendationText.setVisibility(View.GONE);
                    vh.recommendationMessageText.setVisibility(View.GONE);
                    vh.recommendationImage.setVisibility(View.GONE);
                }
                // INVISIBLE rather than GONE keeps the status views' space in the layout, so the
                // row height stays the same when the recommendation is shown instead.
                vh.statusText.setVisibility(View.INVISIBLE);
                vh.statusMessageText.setVisibility(View.INVISIBLE);
            } else {
                vh.statusText.setVisibility(View.VISIBLE);
                vh.statusMessageText.setVisibility(View.VISIBLE);
                vh.recommendationText.setText("");
                vh.recommendationText.setVisibility(View.GONE);
                vh.recommendationMessageText.setVisibility(View.GONE);
                vh.recommendationImage.setVisibility(View.GONE);
            }
            // The row that is currently expanded hides its forward button and divider, and all
            // other rows restore them, because holders are reused.
            if (position == expandedPosition) {
                vh.statusButton.setVisibility(View.GONE);
                vh.dividerView.setVisibility(View.GONE);
            } else {
                vh.statusButton.setBackgroundResource(R.mipmap.forward_icon);
                vh.statusButton.setVisibility(View.VISIBLE);
                vh.dividerView.setVisibility(View.VISIBLE);
            }

            // position is the value captured when this row was bound. It stays correct only
            // because each branch that moves rows also calls notifyDataSetChanged, which binds
            // every row again.
            vh.cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Completed samples without lab comments pass the selection to clickListener
                    // instead of inserting a detail row here; a null clickListener makes completed
                    // rows ignore taps.
                    if (sample.getProcessStage() == ProcessStage.Complete) {
                        if (clickListener == null)
                            return;

                        if (sample.getLabComments() == null || TextUtils.isEmpty(sample.getLabComments())) {
                            if (expandedPosition == -1) {
                                //If no item is expanded, expand this row
                                expandedPosition = position;
                                clickListener.onItemSelectedAt(sample, position);
                            } else {
                                //If another is expanded, switch to this
                                if (expandedPosition != position) {
                                    // Remove the old placeholder first, then adjust the tapped
                                    // index for the shift. For example, with row 2 expanded
                                    // (placeholder at 3) and row 5 tapped, index 3 is removed, so
                                    // the tapped sample moves to 4 and its placeholder goes in at
                                    // 5.
                                    previousExpandedPosition = expandedPosition;
                                    items.remove(previousExpandedPosition + 1);
                                    // If the tapped row lies above the old expansion, nothing
                                    // before it moved, so it keeps its index.
                                    expandedPosition = (position > previousExpandedPosition) ? position - 1 : position;
                                    items.add(expandedPosition + 1, new Object());
                                    clickListener.onItemSelectedAt(sample, expandedPosition);
                                } else {
                                    //If tapped on same row, collapse it
                                    items.remove(position + 1);
                                    notifyDataSetChanged();
                                    expandedPosition = -1;
                                    previousExpandedPosition = -1;
                                }

                            }
                        } else {
                            // A completed sample with lab comments expands like any other stage,
                            // and its detail row shows the comments and the recommendation.
                            if (expandedPosition == -1) {
                                //If no item is expanded, expand this row
                                expandedPosition = position;
                                items.add(expandedPosition + 1, new Object());
                                notifyDataSetChanged();
                            } else {
                                //If another is expanded, switch to this
                                if (expandedPosition != position) {
                                    previousExpandedPosition = expandedPosition;
                                    items.remove(previousExpandedPosition + 1);
                                    // Same shift rule as above. For example, with row 4 expanded
                                    // and row 1 tapped, the index stays 1, the placeholder at 5 is
                                    // removed, and a new one goes in at 2.
                                    expandedPosition = (position > previousExpandedPosition) ? position - 1 : position;
                                    items.add(expandedPosition + 1, new Object());
                                    notifyDataSetChanged();
                                } else {
                                    //If tapped on same row, collapse it
                                    items.remove(position + 1);
                                    notifyDataSetChanged();
                                    expandedPosition = -1;
                                    previousExpandedPosition = -1;
                                }
                            }
                        }
                    } else {
                        // Samples that are not complete always expand into a detail row showing
                        // their stage image.
                        if (expandedPosition == -1) {
                            //If no item is expanded, expand this row
                            expandedPosition = position;
                            items.add(expandedPosition + 1, new Object());
                            notifyDataSetChanged();
                        } else {
                            //If another is expanded, switch to this
                            if (position != expandedPosition) {
                                previousExpandedPosition = expandedPosition;
                                // The new index is worked out before the removal here; the result
                                // matches the other branches because it depends only on whether
                                // the tapped row lies after the old expansion.
                                expandedPosition = (position > expandedPosition) ? position - 1 : position;
                                items.remove(previousExpandedPosition + 1);
                                items.add(expandedPosition + 1, new Object());
                                notifyDataSetChanged();
                            } else {
                                //If tapped on same row, collapse it
                                items.remove(position + 1);
                                notifyDataSetChanged();
                                expandedPosition = -1;
                                previousExpandedPosition = -1;
                            }
                        }
                    }
                }
            });

        } else {
            //Expanded views
            Object sampleItem = items.get(position - 1);
            if (sampleItem instanceof OilSample) {

                OilSample sample = (OilSample) sampleItem;
                holder.itemView.setContentDescription("ListView_Cell_" + position);
                ImageView stageImage = (ImageView) holder.itemView.findViewById(R.id.imageStage);
                TextView comments = (TextView) holder.itemView.findViewById(R.id.textLabComments);
                TextView recommendedBy = (TextView) holder.itemView.findViewById(R.id.textRcmdBy);
                TextView recommendationComment = (TextView) holder.itemView.findViewById(R.id.textRcmdComment);

                if (sample.getProcessStage() == ProcessStage.Complete) {
                    String labelComments = "Lab Comments: " + sample.getLabComments();
                    // 13 is the length of "Lab Comments:", so the label gets the light font and
                    // the value, from the space on, gets the medium font.
                    comments.setText(buildStyledLabel(labelComments, 13));
                    comments.setVisibility(View.VISIBLE);

                    String labelRecommendedBy = "Recommended By: " + sample.getRecommendedBy();
                    // 15 is the length of "Recommended By:".
                    recommendedBy.setText(buildStyledLabel(labelRecommendedBy, 15));
                    recommendedBy.setVisibility(View.VISIBLE);

                    String recommendedComment = "Recommendation Text: " + sample.getRecommendationText();
                    // 20 is the length of "Recommendation Text:".
                    recommendationComment.setText(buildStyledLabel(recommendedComment, 20));
                    recommendationComment.setVisibility(View.VISIBLE);

                    stageImage.setVisibility(View.GONE);
                } else {
                    //get the image
                    int drawable;
                    // InTransit, Processing and the three review or notification stages map to
                    // three progress images.
                    if (sample.getProcessStage() == ProcessStage.InTransit)
                        drawable = R.mipmap.status1;
                    else if (sample.getProcessStage() == ProcessStage.Processing)
                        drawable = R.mipmap.status2;
                    else if (sample.getProcessStage() == ProcessStage.CustomerNotification || sample.getProcessStage() == ProcessStage.SOAPReview || sample.getProcessStage() == ProcessStage.PSEReview) {
                        drawable = R.mipmap.status3;
                    } else {
                        // Any other stage returns here without updating the views, so this reused
                        // holder keeps whatever its previous binding showed.
                        return;
                    }
                    stageImage.setImageResource(drawable);
                    stageImage.setVisibility(View.VISIBLE);
                    // Text is cleared as well as hidden, so a recycled holder cannot show another
                    // sample's comments.
                    comments.setText("");
                    comments.setVisibility(View.GONE);
                    recommendedBy.setText("");
                    recommendedBy.setVisibility(View.GONE);
                    recommendationComment.setText("");
                    recommendationComment.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Build styled label with formatting
     *
     * @param message - label text followed by its value
     * @param len - length of the label part
     */
    private SpannableStringBuilder buildStyledLabel(String message, int len) {
        // Both typefaces are loaded from assets on every call, once for each labelled line that is
        // bound.
        Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/HoneywellSansTT-Book.ttf");
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/HoneywellSansTT-Medium.ttf");
        CustomTypefaceSpan lightFontSpan = new CustomTypefaceSpan("", lightFont);
        CustomTypefaceSpan boldFontSpan = new CustomTypefaceSpan("", boldFont);
        SpannableStringBuilder builder = new SpannableStringBuilder(message);

        //Build the style for the label
        builder.setSpan(lightFontSpan, 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // len must not exceed message.length(), or setSpan throws. The label part and the value
        // part differ only in font, because both color spans apply the same gray.
        builder.setSpan(boldFontSpan, len, message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#707070")), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#707070")), len, message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    /**
     * Replaces the list with a fresh copy and resets both expansion indices, since positions from
     * the old list would point at the wrong rows.
     */
    public void setItems(List<Object> items) {
        this.items = new ArrayList<>();
        if (items != null)
            this.items.addAll(items);
        previousExpandedPosition = expandedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Unlike setItems, this keeps expandedPosition and previousExpandedPosition, so the list
     * passed in has to keep any placeholder at the same index for the expanded row to stay
     * consistent.
     */
    public void replaceItems(List<Object> list, int index) {
        this.items = new ArrayList<>();
        if (list != null)
            this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Custom view holder class with samples
     */
    public class SampleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for a sample row; the constructor looks up every child view once so binding does
         * not search the layout again.
         */
        public final TextView engineSerialText;
        public final TextView kitNoText;
        public final TextView statusText;
        public final TextView statusMessageText;
        public final TextView typeText;
        public final TextView dateText;
        public final View dividerView;
        public final TextView recommendationText;
        public final TextView recommendationMessageText;
        public final ImageView recommendationImage;
        public final View cellView;
        public final ImageButton statusButton;

        /**
         * Set on each bind to the sample this holder currently shows.
         */
        private OilSample sample;

        public SampleViewHolder(View view) {
            super(view);
            // The whole row view is kept as cellView because it takes the click listener and the
            // content description.
            this.cellView = view;
            this.engineSerialText = (TextView) view.findViewById(R.id.textEngineSerialNo);
            this.kitNoText = (TextView) view.findViewById(R.id.textKitNo);
            this.statusText = (TextView) view.findViewById(R.id.textStatus);
            this.statusMessageText = (TextView) view.findViewById(R.id.textStatusMsg);
            this.dateText = (TextView) view.findViewById(R.id.textDate);
            this.typeText = (TextView) view.findViewById(R.id.textType);
            this.dividerView = view.findViewById(R.id.dividerView);
            this.recommendationText = (TextView) view.findViewById(R.id.textRecommendation);
            this.statusButton = (ImageButton) view.findViewById(R.id.btnShowStatus);
            this.recommendationMessageText = (TextView) view.findViewById(R.id.textRecommendationMsg);
            this.recommendationImage = (ImageView) view.findViewById(R.id.imgRecommendation);
        }

        @Override
        public String toString() {
            // Adds the engine serial text shown in the row, which makes holders easier to tell
            // apart in logs.
            return super.toString() + " '" + engineSerialText.getText() + "'";
        }
    }
}
