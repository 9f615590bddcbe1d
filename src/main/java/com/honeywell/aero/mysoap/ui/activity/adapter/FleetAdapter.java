/*
 * Shows a fleet as a list of aircraft tail rows, where tapping a row expands a detail row beneath
 * it. The detail row is not a separate model: a plain placeholder Object is inserted into the item
 * list right after the tapped FleetInfo, and binding that placeholder reads the FleetInfo at the
 * preceding index. At most one row is expanded at a time, tracked by selectedPosition. The detail
 * row's edit and submit buttons store the aircraft in AppState.activeAircraft and then call the
 * FleetActionListener. Every structural change is followed by notifyDataSetChanged, which rebinds
 * all rows so each click listener's captured position matches the current list.
 */
package com.honeywell.aero.mysoap.ui.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.CustomTypefaceSpan;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.FleetInfo;

import java.util.ArrayList;
import java.util.List;

public class FleetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed list of FleetInfo rows and placeholder Objects. It is a copy of the caller's list, so
     * inserted placeholders never reach the caller.
     */
    private List<Object> items;
    /**
     * Index of the expanded tail row, or -1 when none is expanded; its detail placeholder sits at
     * selectedPosition + 1.
     */
    private int selectedPosition = -1;
    /**
     * Index the expanded row held before the most recent switch, or -1; it is reset on collapse
     * and by updateItems.
     */
    private int previousPosition = -1;

    private Context context;

    private FleetActionListener listener;

    public FleetAdapter(Context context, List<Object> list, FleetActionListener clickActionsHandler) {
        this.items = new ArrayList<>(list);
        this.context = context;
        listener = clickActionsHandler;
    }

    @Override
    public int getItemCount() {
        if(items != null)
            return items.size();
        return 0;
    }

    /**
     * FleetInfo entries use type 0 (tail row); anything else, which here is the inserted
     * placeholder, uses type 1 (detail row).
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof FleetInfo)
            return 0;
        else
            return 1;
    }

    /**
     * Type 0 gets a TailViewHolder; type 1 gets an anonymous holder, because the detail row's
     * views are looked up at bind time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.content_fleet, parent, false);
                viewHolder = new TailViewHolder(view);
                break;
            case 1:
                inflater = (LayoutInflater) parent.getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.content_fleet_status, parent, false);
                viewHolder = new RecyclerView.ViewHolder(view) {
                };
                break;
            default:
                viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Object item = items.get(position);
        if (item instanceof FleetInfo) {
            final TailViewHolder tvh = (TailViewHolder) holder;
            final FleetInfo tailInfo = (FleetInfo) item;
            tvh.aircraft = (FleetInfo) item;
            tvh.tailNumberText.setText("" + tailInfo.getTailNumber());
            tvh.itemView.setContentDescription("" + tailInfo.getTailNumber());
            // The expanded row hides its arrow and divider so it joins the detail row below it.
            if (position == selectedPosition) {
                tvh.arrowButton.setVisibility(View.GONE);
                tvh.dividerView.setVisibility(View.GONE);
            } else {
                tvh.arrowButton.setBackgroundResource(R.mipmap.arrow_draft);
                tvh.arrowButton.setVisibility(View.VISIBLE);
                tvh.dividerView.setVisibility(View.VISIBLE);
            }
            tvh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing expanded there is no placeholder to remove, so the tapped
                    // position needs no adjustment.
                    if (selectedPosition == -1) {
                        selectedPosition = position;
                        // The placeholder directly after the tapped row becomes its detail row.
                        items.add(position + 1, new Object());
                    } else {
                        // Is this item currently expanded?
                        if (position == selectedPosition) {
                            // Remove sample status item.
                            items.remove(position + 1);

                            notifyDataSetChanged();
                            selectedPosition = -1;
                            previousPosition = -1;

                            return;
                        }
                        // This is not the previously opened item: collapse that one
                        // and expand this one, shifting past the removed status row.
                        int current = position;
                        // Removing the old placeholder shifts later rows down by one. Example:
                        // rows A,B,C,D with B expanded are A,B,*,C,D and selectedPosition is 1.
                        // Tapping D at 4 gives current 3, the placeholder at 2 is removed, and a
                        // new one goes in at 4, giving A,B,C,D,* with selectedPosition 3. Tapping
                        // A at 0 needs no shift: remove index 2, insert at 1.
                        if (current > selectedPosition) {
                            current--;
                        }
                        previousPosition = selectedPosition;
                        selectedPosition = current;
                        // Removal uses the old index first; current already allows for the shift,
                        // so the insert lands right after the tapped row.
                        items.remove(previousPosition + 1);
                        items.add(current + 1, new Object());
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            // A detail row is always preceded by its FleetInfo, so position - 1 is the aircraft to
            // show. This type never sits at position 0, because a placeholder is only inserted
            // after a tail row.
            final Object oitem = items.get(position - 1);
            if (oitem instanceof FleetInfo) {
                final FleetInfo fleetinfo = (FleetInfo) oitem;
                final List<FleetEngineInfo> engineSers = fleetinfo.getEngines();

                final ImageButton editbtn = holder.itemView.findViewById(R.id.imageEdit);
                editbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The aircraft is published through shared static state before the
                        // callback, so the listener reads AppState.activeAircraft instead of
                        // receiving it as an argument.
                        AppState.activeAircraft = fleetinfo;
                        listener.onEditAircraft();
                    }
                });
                final Button sbmtsamplebtn = holder.itemView.findViewById(R.id.btnSubmitSample);
                sbmtsamplebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppState.activeAircraft = fleetinfo;
                        listener.onSubmitSample();
                    }
                });


                String description = "Cell_"+position+"description";



                final TextView aircraftsernotxtview = holder.itemView.findViewById(R.id.textAircraftSerial);
                String aircrafttxt = "Serial Number: " + fleetinfo.getSerialNumber();
                // 14 is the length of "Serial Number:", so the label up to and including the colon
                // is medium grey, and the space plus the value are bold dark grey.
                int len = 14;
                SpannableStringBuilder cs = buildStyledText(aircrafttxt, len);
                aircraftsernotxtview.setText(cs);


                final TextView aircraftmodeltxtview = holder.itemView.findViewById(R.id.textAircraftModel);
                String modeltxt = "Model: " + fleetinfo.getModelNumber();
                // 6 is the length of "Model:", giving the same split.
                len = 6;
                SpannableStringBuilder modeltxtsps = buildStyledText(modeltxt, len);
                aircraftmodeltxtview.setText(modeltxtsps);

                final TextView esn1 = holder.itemView.findViewById(R.id.textESN1);
                final TextView esn2 = holder.itemView.findViewById(R.id.textESN2);
                final TextView esn3 = holder.itemView.findViewById(R.id.textESN3);
                final TextView esn4 = holder.itemView.findViewById(R.id.textESN4);
                final TextView esn5 = holder.itemView.findViewById(R.id.textESN5);


                // Engines and APUs are numbered separately in list order. For APU flags 0,1,0 the
                // labels read Engine 1 S/N, APU 1 S/N, Engine 2 S/N. The widths 13 and 10 are the
                // lengths of "Engine 1 S/N:" and "APU 1 S/N:".
                int enginenum = 0;
                int apunum = 0;
                // Each block below shows its own view and hides all later ones, and the next block
                // shows its view again. With two entries, views 1 and 2 end visible and views 3 to
                // 5 end hidden. Entries past the fifth are not shown.
                if (engineSers.size() != 0) {
                    if (engineSers.size() >= 1) {
                        SpannableStringBuilder esnsps1;
                        // The first entry is always numbered 1, so its counter is bumped only
                        // after the label is built.
                        if((engineSers.get(0)).getApuFlag().equalsIgnoreCase("1"))
                        {
                            esnsps1 = buildStyledText("APU 1 S/N: " + engineSers.get(0).getSerialNumber(), 10);
                            apunum++;
                        }
                        else
                        {
                            esnsps1 = buildStyledText("Engine 1 S/N: " + engineSers.get(0).getSerialNumber(), 13);
                            enginenum++;
                        }
                        esn1.setText(esnsps1);
                        esn1.setVisibility(View.VISIBLE);

                        esn2.setVisibility(View.GONE);
                        esn3.setVisibility(View.GONE);
                        esn4.setVisibility(View.GONE);
                        esn5.setVisibility(View.GONE);
                    }
                    if (engineSers.size() >= 2) {
                        SpannableStringBuilder esnsps2;
                        if((engineSers.get(1)).getApuFlag().equalsIgnoreCase("1"))
                        {
                            apunum++;
                            // From the second entry on, the counter is bumped before the label is
                            // built, so it holds this entry's number.
                            esnsps2 = buildStyledText("APU " + apunum + " S/N: " + engineSers.get(1).getSerialNumber(), 10);
                        }
                        else
                        {
                            enginenum++;
                            esnsps2 = buildStyledText("Engine " + enginenum +" S/N: " + engineSers.get(1).getSerialNumber(), 13);
                        }
                        esn2.setText(esnsps2);
                        esn2.setVisibility(View.VISIBLE);

                        esn3.setVisibility(View.GONE);
                        esn4.setVisibility(View.GONE);
                        esn5.setVisibility(View.GONE);
                    }
                    if (engineSers.size() >= 3) {
                        SpannableStringBuilder esnsps3;
                        if((engineSers.get(2)).getApuFlag().equalsIgnoreCase("1"))
                        {
                            apunum++;
                            esnsps3 = buildStyledText("APU " + apunum + " S/N: " + engineSers.get(2).getSerialNumber(), 10);
                        }
                        else
                        {
                            enginenum++;
                            esnsps3 = buildStyledText("Engine " + enginenum +" S/N: " + engineSers.get(2).getSerialNumber(),  13);
                        }
                        esn3.setText(esnsps3);
                        esn3.setVisibility(View.VISIBLE);

                        esn4.setVisibility(View.GONE);
                        esn5.setVisibility(View.GONE);
                    }
                    if (engineSers.size() >= 4) {
                        SpannableStringBuilder esnsps4;
                        if((engineSers.get(3)).getApuFlag().equalsIgnoreCase("1"))
                        {
                            apunum++;
                            esnsps4 = buildStyledText("APU " + apunum + " S/N: " + engineSers.get(3).getSerialNumber(), 10);
                        }
                        else
                        {
                            enginenum++;
                            esnsps4 = buildStyledText("Engine " + enginenum +" S/N: " + engineSers.get(3).getSerialNumber(),  13);
                        }
                        esn4.setText(esnsps4);
                        esn4.setVisibility(View.VISIBLE);

                        esn5.setVisibility(View.GONE);
                    }
                    if (engineSers.size() >= 5) {
                        SpannableStringBuilder esnsps5;
                        if((engineSers.get(4)).getApuFlag().equalsIgnoreCase("1"))
                            esnsps5 = buildStyledText("APU " + (apunum+1) + " S/N: " + engineSers.get(4).getSerialNumber(), 10);
                        else
                            esnsps5 = buildStyledText("Engine " + (enginenum+1) +" S/N: " + engineSers.get(4).getSerialNumber(),  13);
                        esn5.setText(esnsps5);
                        esn5.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty engine list hides all five views, which clears any left visible by
                    // a reused holder.
                    esn1.setVisibility(View.GONE);
                    esn2.setVisibility(View.GONE);
                    esn3.setVisibility(View.GONE);
                    esn4.setVisibility(View.GONE);
                    esn5.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Replaces the rows with a fresh copy and collapses any expansion, because old indices and
     * placeholders do not apply to the new list.
     */
    public void updateItems(List<Object> list) {
        this.items = new ArrayList<>(list);
        selectedPosition = -1;
        previousPosition = -1;
        notifyDataSetChanged();
    }

    // Label up to len in medium grey, the rest in bold dark grey.
    private SpannableStringBuilder buildStyledText(String text, int len) {
        // len must not exceed text.length(), or setSpan throws. Both typefaces are loaded from
        // assets on every call.
        Typeface typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/HoneywellSansTT-Medium.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/HoneywellSansTT-Bold.ttf");
        CustomTypefaceSpan mediumSpan = new CustomTypefaceSpan("", typefaceMedium);
        CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("", typefaceBold);
        SpannableStringBuilder ss = new SpannableStringBuilder(text);

        // The text is split at len: the range from 0 to len gets the medium face and the rest gets
        // the bold face. The colour spans below use the same split.
        ss.setSpan(mediumSpan, 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(boldSpan, len, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        int color = Color.parseColor("#707070");
        ForegroundColorSpan fcsMediumSpan = new ForegroundColorSpan(color);
        color = Color.parseColor("#303030");
        ForegroundColorSpan fcsBoldSpan = new ForegroundColorSpan(color);
        ss.setSpan(fcsMediumSpan, 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(fcsBoldSpan, len, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    /**
     * Holder for a tail row; it caches the row's views so binding does not search the layout each
     * time.
     */
    public class TailViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView tailNumberText;
        public final View dividerView;
        public final ImageButton arrowButton;
        /**
         * Set at bind time to the FleetInfo this holder shows.
         */
        private FleetInfo aircraft;

        public TailViewHolder(View view) {
            super(view);
            itemView = view;
            tailNumberText = (TextView) view.findViewById(R.id.textAircraftTailNumber);
            dividerView = view.findViewById(R.id.dividerView);
            arrowButton = view.findViewById(R.id.imageButtonArrowDown);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + tailNumberText.getText() + "'";
        }
    }
}
