/*
 * A SabianFileItem that is used as a preview entry, with the same constructors and a static
 * copier. loadFromFileItem copies every field across, including the transient File and Uri, so the
 * preview shares those objects and the click listener with its source.
 */
package com.drarifen.universal.dev2018.adapters.files;

import android.net.Uri;

public class SabianFilePreview extends SabianFileItem
{
    public SabianFilePreview(long ID, String fileUrl, Type type)
    {
        super(ID, fileUrl, type);
    }

    public SabianFilePreview(long ID, Uri fileUri, Type type)
    {
        super(ID, fileUri, type);
    }

    /**
     * This is a shallow copy: File, Uri and listener references point to the same objects as
     * fileItem.
     */
    public static SabianFilePreview loadFromFileItem(SabianFileItem fileItem)
    {
        SabianFilePreview preview = new SabianFilePreview(fileItem.ID, fileItem.fileUrl, fileItem.type);
        preview.ID = fileItem.ID;
        preview.file = fileItem.file;
        preview.fileName = fileItem.fileName;
        preview.filePath = fileItem.filePath;
        preview.fileUri = fileItem.fileUri;
        preview.fileUriString = fileItem.fileUriString;
        preview.fileUrl = fileItem.fileUrl;
        preview.ID = fileItem.ID;
        preview.lastModified = fileItem.lastModified;
        preview.onFileClickListener = fileItem.onFileClickListener;
        preview.type = fileItem.type;
        return preview;
    }
}
