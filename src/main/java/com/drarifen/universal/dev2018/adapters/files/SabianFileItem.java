/*
 * Models a file shown in the app, either remote (fileUrl) or local (fileUri or File), together
 * with a Type that supplies its icon, colours and default open action. Gson maps the annotated
 * fields from JSON, and the transient File and Uri are left out of serialization, so fileUriString
 * and filePath are what survive a round trip. After deserializing, getFile uses those two strings
 * to rebuild the File and a fresh FileProvider Uri. Each Type's listener opens fileUri with an
 * ACTION_VIEW intent for that type's MIME type, so fileUri must be set before it runs. Equality
 * and hashing use only the ID.
 */
package com.drarifen.universal.dev2018.adapters.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.utilities.RealPathUtil;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.gson.annotations.SerializedName;

import java.io.File;

import org.joda.time.DateTime;

public class SabianFileItem
{
    @SerializedName("title")
    public String        fileName;
    @SerializedName("url")
    public String        fileUrl;
    /**
     * String form of the FileProvider Uri, kept because the Uri itself is transient and is not
     * serialized.
     */
    public String        fileUriString;
    /**
     * Transient: null after Gson deserialization until setFile(Context, File) or getFile sets it
     * again.
     */
    public transient Uri fileUri;
    public transient File file;
    @SerializedName("LastModified")
    public String lastModified = "";
    public long   ID;
    public Type   type;
    public OnFileClickListener onFileClickListener;
    public String       filePath;

    public interface OnFileClickListener { void onClick(Context context, SabianFileItem item); }

    public enum Type
    {
        @SerializedName("pdf")
        PDF(R.drawable.vc_pdf, "fa-file-pdf-o",
                R.color.file_pdf, R.color.white,
                (context, item) ->
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(item.fileUri, "application/pdf");
                    // NEW_TASK lets startActivity work when the context is not an Activity, such
                    // as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read grant lets the app that receives the intent open a content Uri from
                    // this app's FileProvider.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }),
        @SerializedName("msword")
        MSWORD(R.drawable.vc_word, "fa-file-word-o",
                R.color.file_ms_word, R.color.white,
                (context, item) ->
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(item.fileUri, "application/msword");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }),
        @SerializedName("msexcel")
        MSEXCEL(R.drawable.vc_excel, "fa-file-excel-o",
                R.color.file_ms_excel, R.color.white,
                (context, item) ->
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(item.fileUri, "application/vnd.ms-excel");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }),
        @SerializedName("powerpoint")
        POWERPOINT(R.drawable.vc_add_a_photo_24dp, "fa-file-powerpoint-o",
                R.color.file_power_point, R.color.white,
                (context, item) ->
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(item.fileUri, "application/vnd.ms-powerpoint");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }),
        @SerializedName("zip")
        ZIP(R.drawable.vc_document, "fa-file-zip-o",
                R.color.uwanjani_theme_color, R.color.white,
                (context, item) ->
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(item.fileUri, "application/zip");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }),
        @SerializedName("text")
        TEXT(R.drawable.vc_txt, "fa-file-text",
                R.color.file_txt, R.color.white,
                (context, item) ->
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(item.fileUri, "text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }),
        @SerializedName("image")
        IMAGE(R.drawable.vc_add_a_photo_24dp, "fa-file-picture-o",
                R.color.uwanjani_theme_color, R.color.white,
                (context, item) ->
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(item.fileUri, "image/jpeg");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }),

        @SerializedName("general")
        GENERAL(R.drawable.vc_document, "fa-files-o",
                R.color.uwanjani_theme_color, R.color.white,
                (context, item) ->
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // With a wildcard type, the system lets any app that accepts ACTION_VIEW for
                    // this Uri handle the file.
                    intent.setDataAndType(item.fileUri, "*/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                });

        private int vectorImage;
        private int backgroundColor;
        private int textColor;
        /**
         * Default open action for this type; the item's own onFileClickListener is a separate
         * field.
         */
        private OnFileClickListener onFileClickListener;
        private String fontIcon;

        Type(int vectorImage, String fontIcon, int backgroundColor, int textColor, OnFileClickListener onFileClickListener)
        {
            this.vectorImage = vectorImage;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
            this.onFileClickListener = onFileClickListener;
            this.fontIcon = fontIcon;
        }

        public int getVectorImage()
        {
            return vectorImage;
        }

        public int getBackgroundColor()
        {
            return backgroundColor;
        }

        public OnFileClickListener getOnFileClickListener()
        {
            return onFileClickListener;
        }

        public int getTextColor()
        {
            return textColor;
        }

        public String getFontIcon()
        {
            return fontIcon;
        }
    }

    /**
     * For a file already on the device; fileUriString and filePath stay unset, so getFile throws
     * until setFile(Context, File) is called.
     */
    public SabianFileItem(long ID, Uri fileUri, Type type)
    {
        this.ID = ID;
        this.type = type;
        this.fileUri = fileUri;
    }

    /**
     * For a remote file known only by URL; isDownloaded returns false until a Uri is set.
     */
    public SabianFileItem(long ID, String fileUrl, Type type)
    {
        this.ID = ID;
        this.type = type;
        this.fileUrl = fileUrl;
    }

    public SabianFileItem setOnFileClickListener(OnFileClickListener onFileClickListener)
    {
        this.onFileClickListener = onFileClickListener;
        return this;
    }

    /**
     * Sets only the File; fileUri, fileUriString and filePath stay as they were, so getFile and
     * the Type open actions cannot use it alone.
     */
    public SabianFileItem setFile(File file)
    {
        this.file = file;
        return this;
    }

    public SabianFileItem setFile(Context context, File file)
    {
        this.file = file;
        // Throws IllegalArgumentException if the file lies outside the paths set up for this
        // provider authority.
        fileUri = FileProvider.getUriForFile(context, "com.drarifen.universal.provider", file);
        fileUriString = fileUri.toString();
        // filePath and fileUriString together are what getFile needs later to rebuild the File.
        filePath = this.file.getAbsolutePath();
        return this;
    }

    public SabianFileItem setFileName(String fileName)
    {
        this.fileName = fileName;
        return this;
    }

    public SabianFileItem setID(long ID)
    {
        this.ID = ID;
        return this;
    }

    public SabianFileItem setType(Type type)
    {
        this.type = type;
        return this;
    }

    public SabianFileItem setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
        return this;
    }

    public SabianFileItem setFileUri(Uri fileUri)
    {
        this.fileUri = fileUri;
        return this;
    }

    /**
     * Needs both stored strings; the stored Uri string only serves as a check, and the File comes
     * from filePath. If the file still exists, fileUri is rebuilt, which restores the transient
     * field after deserialization; if the file is missing, it throws.
     */
    public File getFile(Context context) throws SabianException
    {
        if(SabianUtilities.IsStringEmpty(fileUriString)) throw new SabianException("No file uri stored");
        if(SabianUtilities.IsStringEmpty(filePath)) throw new SabianException("No file path stored");
        try
        {
            file = new File(filePath);
        }
        catch (Exception ex)
        {
            throw new SabianException("Exception " + ex.getMessage());
        }
        if(file.exists())
        {
            fileUri = FileProvider.getUriForFile(context, "com.drarifen.universal.provider", file);
            return file;
        }
        throw new SabianException("No file exists under " + file.getAbsolutePath());
    }

    private String getPath(Context context, Uri uri)
    {
        return RealPathUtil.getRealPath(context, uri);
    }

    public boolean isDownloaded()
    {
        // True if either the stored Uri string or a live Uri is present; an item built with the
        // Uri constructor counts as downloaded even before setFile is called.
        return !SabianUtilities.IsStringEmpty(fileUriString) ||  fileUri != null;
    }

    /**
     * Returns null both when no date is stored and when parsing fails, logging the reason in each
     * case, so callers must handle null.
     */
    public DateTime getLastDateModified()
    {
        if (SabianUtilities.IsStringEmpty(lastModified))
        {
            SabianUtilities.WriteLog("The last modified date for " + fileName + " is null");
            return null;
        }
        else
        {
            try
            {
                return DateTime.parse(lastModified);
            }
            catch (Exception ex)
            {
                SabianUtilities.WriteLog("The last modified date for " + fileName + " could not be converted to date " + ex.getMessage());
                ex.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }
        // Uses instanceof, so a SabianFilePreview with the same ID equals a SabianFileItem.
        if (object == null || !(object instanceof SabianFileItem))
        {
            return false;
        }

        return ID == (((SabianFileItem) object)).ID;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit ID into an int the same way Long.hashCode does; for example, ID 1L<<32
        // hashes to 1.
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String toString()
    {
        return "SabianFileItem{" +
                "ID=" + ID +
                ", fileUrl='" + fileUrl + '\'' +
                ", fileUriString='" + fileUriString + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", lastModified='" + lastModified + '\'' +
                '}';
    }
}
