/*
 * Holds one image and its display state: two bitmaps for showing it, the raw bytes, and a MIME
 * type and extension that together give the upload name and type. Every field is set from outside
 * through setters, and nothing is computed except the file name.
 */
package com.honeywell.aero.mysoap.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A debris image of a sample: one taken or picked on the device, or one listed by the server.
 * Camera images set no type, so JPEG is assumed.
 */
public class Attachment {

    /**
     * Callers set the status; nothing in this class changes it.
     */
    public enum AttachmentStatus {
        ATTACHED,
        DOWNLOADED,
        NOT_DOWNLOADED
    }

    private String name;
    private AttachmentStatus status;
    // The server's image id.
    private int index;
    private Bitmap preview;
    private Bitmap thumbnail;
    private byte[] fileData;
    private String mimeType = "image/jpeg";
    private String extension = "jpg";

    public Attachment(Context context) {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AttachmentStatus getStatus() {
        return status;
    }

    public void setStatus(AttachmentStatus status) {
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * mimeType and extension are set separately, so a PNG needs both "image/png" and "png" to stay
     * matched.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The name with the extension, e.g. "image1.jpg".
     */
    public String getFileName() {
        // With name "image1" and extension "png" this gives "image1.png"; a null name gives
        // "null.png".
        return name + "." + extension;
    }
}
