package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.model.Attachment;
import com.honeywell.aero.mysoap.ui.activity.SampleDetailsActivity;
import com.honeywell.aero.mysoap.ui.view.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple Recycler view implementation for the debris images.
 * Used to show the images on the samples details page.
 * Instead of generating ImageViews directly, the viewholder pattern is used.
 */

public class DebrisImageAdapter extends RecyclerView.Adapter<DebrisImageAdapter.DebrisViewHolder> {

    /**
     * Interface definition for an Activity Callback
     */
    public interface OnDebrisActionListener {
        /**
         * Called when an image that is downloaded or attached is selected.
         *
         * @param position The position corresponding to the debris selected
         */
        public void onImageOpened(int position);

        /**
         * Called when an image that has not been downloaded yet is selected.
         *
         * @param attachment The attachment description corresponding to the image to download
         * @param position   The position corresponding to the debris selected
         */
        public void onDownloadRequested(Attachment attachment, int position);
    }

    private List<Attachment> debrisImages;
    private Context context;
    private OnDebrisActionListener listener;

    /**
     * Constructor
     *
     * @param context     The context used to inflate the views
     * @param debrisItems The list of debris images present in a sample
     * @param listener    The activity listening to the adapter actions
     */
    public DebrisImageAdapter(Context context, List<Attachment> debrisItems, OnDebrisActionListener listener) {
        this.context = context;
        // Copied, so the caller's list can change without affecting the shown images.
        this.debrisImages = new ArrayList<Attachment>(debrisItems);
        this.listener = listener;
    }

    /**
     * Adapter override to specify data source item count.
     */
    @Override
    public int getItemCount() {
        return debrisImages.size();
    }

    /**
     * Called when a viewholder has to be bound to its view.
     *
     * @param debrisViewHolder The holder being bound.
     * @param position         The adapter position of the holder.
     */
    @Override
    public void onBindViewHolder(DebrisViewHolder debrisViewHolder, int position) {
        bindHolder(debrisViewHolder, position);
    }

    /**
     * Method used to bind the viewholder to the underlying view and data source
     *
     * @param holder   The holder corresponding to the current debris
     * @param position The position corresponding to the picture selected.
     */
    public void bindHolder(DebrisViewHolder holder, int position) {
        // position must lie within the current copied list.
        holder.bind(debrisImages.get(position));
    }

    /**
     * Setter for the debris images
     *
     * @param images The new list of debris images (copied)
     */
    public void setDebrisImages(List<Attachment> images) {
        // Doesn't notify the adapter. The caller has to, for the new list to show.
        this.debrisImages = new ArrayList<Attachment>(images);
    }

    /**
     * Called when the adapter needs to inflate a new viewholder.
     *
     * @param parentView The parent view (e.g. the view to inflate the holder into)
     * @param typeView   The view type of the holder
     * @return The inflated viewholder.
     */
    @Override
    public DebrisViewHolder onCreateViewHolder(ViewGroup parentView, int typeView) {
        return inflateHolder(parentView, typeView);
    }

    /**
     * Method called by the adapter to be inflate its viewholder.
     *
     * @param parentView The parent view to inflate into
     * @param typeView   The view type of the holder
     * @return The viewholder inflated
     */
    public DebrisViewHolder inflateHolder(ViewGroup parentView, int typeView) {
        View inflatedView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.debris_imageview_holder, null, false);
        return new DebrisViewHolder(inflatedView);
    }

    /**
     * Non-static so the click handlers can reach the adapter's context and listener.
     */
    public class DebrisViewHolder extends RecyclerView.ViewHolder {

        private final String imagePrefix = "DebrisImage_";
        private View.OnClickListener clickListener;
        /**
         * Set on each bind. Click handlers read it at click time, so a recycled holder acts on the
         * attachment it currently shows.
         */
        private Attachment debris;
        private CustomFontTextView nameView;
        private ImageView imageView;
        private ImageButton deleteButton;

        public DebrisViewHolder(View view) {
            super(view);
            // Created once per holder and attached again on every bind. Deletion only goes through
            // a SampleDetailsActivity context; with any other context the tap does nothing.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof SampleDetailsActivity) {
                        ((SampleDetailsActivity) context).confirmImageDelete(debris);
                    }
                }
            };

            nameView = (CustomFontTextView) view.findViewById(R.id.selectedImageName);
            imageView = (ImageView) view.findViewById(R.id.debrisImgAttached);
            deleteButton = (ImageButton) view.findViewById(R.id.btnDeleteDebrisImage);

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A not-downloaded image asks the listener to fetch it. A downloaded or
                    // attached image is opened. Any other status is ignored.
                    if (debris.getStatus().equals(Attachment.AttachmentStatus.NOT_DOWNLOADED)) {
                        listener.onDownloadRequested(debris, getAdapterPosition());
                    }
                    if (debris.getStatus().equals(Attachment.AttachmentStatus.DOWNLOADED) || debris.getStatus().equals(Attachment.AttachmentStatus.ATTACHED)) {
                        listener.onImageOpened(getAdapterPosition());
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as a tap on the name.
                    if (debris.getStatus().equals(Attachment.AttachmentStatus.NOT_DOWNLOADED)) {
                        listener.onDownloadRequested(debris, getAdapterPosition());
                    }
                    if (debris.getStatus().equals(Attachment.AttachmentStatus.DOWNLOADED) || debris.getStatus().equals(Attachment.AttachmentStatus.ATTACHED)) {
                        listener.onImageOpened(getAdapterPosition());
                    }
                }
            });

        }

        public void bind(Attachment debris) {
            this.debris = debris;
            // Set the image view and name for inflated view
            nameView.setText(debris.getName());
            imageView.setImageBitmap(debris.getPreview());
            deleteButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.trash));
            deleteButton.setOnClickListener(clickListener);
        }


    }
}
