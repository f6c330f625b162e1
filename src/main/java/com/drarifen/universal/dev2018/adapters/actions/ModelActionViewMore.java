/*
 * Describes one "view more" style action: its label, icon resource, size resources and the
 * callback run when it is tapped. It is built with a label and listener and can be changed further
 * through setters that return the same object, so calls can be chained. The ID comes from the
 * current timestamp unless setID overrides it.
 */
package com.drarifen.universal.dev2018.adapters.actions;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class ModelActionViewMore
{
   private long       ID;
   /**
    * Default label, replaced by the constructor argument.
    */
   private String     text   = "View More";
   private int        icon   = R.drawable.vc_arrow_forward;
   /**
    * Holds a dimension resource ID, not a pixel value, so callers must resolve it through
    * Resources before using it as a size.
    */
   private int actionWidth = R.dimen.sabian_action_size;
   private int actionHeight = R.dimen.sabian_action_size;
   private OnActionClickListener onActionClickListener;

   public interface OnActionClickListener
   {
      void onClick(ModelActionViewMore actionViewMore);
   }

   public ModelActionViewMore(String text, OnActionClickListener onActionClickListener)
   {
      this.text = text;
      this.onActionClickListener = onActionClickListener;
      // The ID is the timestamp at construction; setID can replace it when a fixed ID is needed.
      ID = SabianUtilities.GetCurrentTimestamp();
   }

   public OnActionClickListener getOnActionClickListener()
   {
      return onActionClickListener;
   }

   public ModelActionViewMore setOnActionClickListener(OnActionClickListener onActionClickListener)
   {
      this.onActionClickListener = onActionClickListener;
      return this;
   }

   public long getID()
   {
      return ID;
   }

   public ModelActionViewMore setID(long ID)
   {
      this.ID = ID;
      return this;
   }
   public String getText()
   {
      return text;
   }

   public ModelActionViewMore setText(String text)
   {
      this.text = text;
      return this;
   }

   public int getIcon()
   {
      return icon;
   }

   public ModelActionViewMore setIcon(int icon)
   {
      this.icon = icon;
      return this;
   }

   /**
    * Returns the same resource ID as getActionWidth.
    */
   public int getActionWidthSize()
   {
      return actionWidth;
   }

   public int getActionWidth() { return actionWidth; }

   public ModelActionViewMore setActionWidth(int actionWidth)
   {
      this.actionWidth = actionWidth;
      return this;
   }

   public int getActionHeight() { return actionHeight; }

   public ModelActionViewMore setActionHeight(int actionHeight)
   {
      this.actionHeight = actionHeight;
      return this;
   }

   /**
    * Sets width and height in one call; both are dimension resource IDs like the defaults.
    */
   public ModelActionViewMore setActionSize(int actionWidth, int actionHeight)
   {
      this.actionWidth = actionWidth;
      this.actionHeight = actionHeight;
      return this;
   }
}
