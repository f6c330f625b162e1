/*
 * Groups file previews under an ID and a title, along with a listener for the "more" action and a
 * file-click listener shared by the group. The add methods create the list on first use, while
 * setPreviews and the three-argument constructor keep the caller's list as is. Equality and
 * hashing depend only on the ID.
 */
package com.drarifen.universal.dev2018.adapters.files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SabianFilePreviewCollection
{
   public long                              ID;
   public String                            title;
   /**
    * Null until an add method or setPreviews supplies a list; the one- and two-argument
    * constructors leave it null.
    */
   public ArrayList<SabianFilePreview>      previews;
   public OnMoreClickListener               onMoreClickListener;
   public SabianFileItem.OnFileClickListener onFileClickListener;
   /**
    * Defaults to 8; this class stores the value but does not cap the number of previews to it.
    */
   public int                               limit = 8;

   public interface OnMoreClickListener
   {
      void onMoreClick(SabianFilePreviewCollection preview);
   }

   public SabianFilePreviewCollection(long ID)
   {
      this.ID = ID;
   }

   public SabianFilePreviewCollection(long ID, String title)
   {
      this.ID = ID;
      this.title =title;
   }

   public SabianFilePreviewCollection(long ID, String title, ArrayList<SabianFilePreview> previews)
   {
      this.ID = ID;
      this.title = title;
      this.previews = previews;
   }

   public SabianFilePreviewCollection setID(long ID)
   {
      this.ID = ID;
      return this;
   }

   /**
    * Keeps the caller's list itself, so later changes made through either reference are seen by
    * both.
    */
   public SabianFilePreviewCollection setPreviews(ArrayList<SabianFilePreview> previews)
   {
      this.previews = previews;
      return this;
   }

   public SabianFilePreviewCollection setOnMoreClickListener(OnMoreClickListener onMoreClickListener)
   {
      this.onMoreClickListener = onMoreClickListener;
      return this;
   }

   public SabianFilePreviewCollection setLimit(int limit)
   {
      this.limit = limit;
      return this;
   }

   public SabianFilePreviewCollection setTitle(String title)
   {
      this.title = title;
      return this;
   }

   public SabianFilePreviewCollection addFilePreview(SabianFilePreview preview)
   {
      if (previews == null) previews = new ArrayList<>();
      previews.add(preview);
      return this;
   }

   /**
    * Calling this with no arguments adds nothing but still creates the list if it was null.
    */
   public SabianFilePreviewCollection addFilePreviews(SabianFilePreview... previewParams)
   {
      if (previews == null) previews = new ArrayList<>();
      List<SabianFilePreview> previewList = Arrays.asList(previewParams);
      previews.addAll(previewList);
      return this;
   }

   public SabianFilePreviewCollection setOnFileClickListener(SabianFileItem.OnFileClickListener onFileClickListener)
   {
      this.onFileClickListener = onFileClickListener;
      return this;
   }

   @Override
   public boolean equals(Object object)
   {
      if (this == object)
      {
         return true;
      }
      // Uses getClass rather than instanceof, so an instance of a subclass never equals a base
      // instance, even with the same ID.
      if (object == null || getClass() != object.getClass())
      {
         return false;
      }
      SabianFilePreviewCollection that = (SabianFilePreviewCollection) object;
      return ID == that.ID;
   }

   @Override
   public int hashCode()
   {
      return (int)(ID ^ (ID >>> 32));
   }
}
