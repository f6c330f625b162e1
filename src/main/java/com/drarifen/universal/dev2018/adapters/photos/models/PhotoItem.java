/*
 * Describes one photo for the photo list: where it comes from (a uri, a file or a url string),
 * whether it may be removed, which image library should load it, and a listener told when it is
 * removed. Each single-source constructor sets one source. The setters return the same object, so
 * options can be added in one expression. Equality depends only on the three sources.
 */
package com.drarifen.universal.dev2018.adapters.photos.models;

import android.net.Uri;

import java.io.File;

import org.joda.time.DateTime;

public class PhotoItem {


    /**
     * ID and dateTaken play no part in equals or hashCode, so two items with the same sources but
     * different IDs are equal.
     */
    private int ID;
    /**
     * True by default, so the holder shows the remove button unless a caller turns it off.
     */
    private boolean allowDelete = true;
    private DateTime dateTaken;
    boolean useUri = false;
    /**
     * False by default, which makes the holder load through Picasso; true switches it to Glide.
     */
    boolean useGlide = false;
    boolean useFile = false;
    private Uri uri;
    private File file;

    private String source;
    private OnImageActionListener onImageActionListener;
    boolean useString = false;

    public PhotoItem()
    {}
    public PhotoItem(Uri uri)
    {
        this.uri = uri;
        useUri = true;
    }

    public PhotoItem(File file)
    {
        this.file = file;
        useFile = true;
    }

    public PhotoItem(String url)
    {
        this.source = url;
        useString = true;
    }

    public PhotoItem setOnImageActionListener(OnImageActionListener onImageActionListener) {
        this.onImageActionListener = onImageActionListener;
        return this;
    }

    public OnImageActionListener getOnImageActionListener() {
        return onImageActionListener;
    }

    public String getSource() {
        return source;
    }

    public PhotoItem setSource(String url) {
        this.source = url;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public PhotoItem setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public File getFile() {
        return file;
    }

    public PhotoItem setFile(File file) {
        this.file = file;
        return this;
    }

    public int getID() {
        return ID;
    }

    public PhotoItem setID(int ID) {
        this.ID = ID;
        return this;
    }

    public DateTime getDateTaken() {
        return dateTaken;
    }

    public PhotoItem setDateTaken(DateTime dateTaken) {
        this.dateTaken = dateTaken;
        return this;
    }

    public boolean isUseGlide() {
        return useGlide;
    }

    public PhotoItem setUseGlide(boolean useGlide) {
        this.useGlide = useGlide;
        return this;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public PhotoItem setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
        return this;
    }

    /**
     * Equality and hash use the uri, file and url, so setting any of them after adding to a hash
     * set strands the item.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoItem photoItem = (PhotoItem) o;

        if (getUri() != null ? !getUri().equals(photoItem.getUri()) : photoItem.getUri() != null) return false;
        if (getFile() != null ? !getFile().equals(photoItem.getFile()) : photoItem.getFile() != null) return false;
        return getSource() != null ? getSource().equals(photoItem.getSource()) : photoItem.getSource() == null;
    }

    @Override
    public int hashCode() {
        // Combines the sources in the same order equals compares them, with 0 for null. An item
        // with only a url hashes to 31*(31*0+0)+url.hashCode(), which is just the url's hash.
        int result = getUri() != null ? getUri().hashCode() : 0;
        result = 31 * result + (getFile() != null ? getFile().hashCode() : 0);
        result = 31 * result + (getSource() != null ? getSource().hashCode() : 0);
        return result;
    }

    /**
     * The holder calls onImageClose with the bound item when that item's remove button is tapped.
     */
    public static interface OnImageActionListener{
        void onImageClose(PhotoItem item);
    }
}
