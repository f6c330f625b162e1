/*
 * Describes one menu entry: a title, an image given either as an int resource or as a String,
 * colour settings, notification badge state and a click listener. Most setters return this for
 * chaining, but setMenuColor, setNotificationCounter and setAnimateNotificationCounter return void
 * and so end a chain. Identity rests on the ID: equals compares IDs, and hashCode falls back to
 * the identity hash while the ID is null.
 */
package com.drarifen.universal.dev2018.models;

public class HorizontalMenuItem {
	/**
	 * Marks a colour as unset; vectorColor and menuColor both start with it.
	 */
	public static final int NO_COLOR_RES = -1;

	private String title;
	private int imageRes;

	/**
	 * Starts true and none of the constructors clears it, so an item built from a String image
	 * still reports isVector true until setIsVector(false) is called.
	 */
	private boolean isVector = true;

	private OnMenuItemSelectListener onMenuItemSelectListener;
	private String ID;

	private String image;

	/* Helper Variables */
	private int vectorColor = NO_COLOR_RES;
	private int menuColor = NO_COLOR_RES;
	private boolean hasNotification = false;
	private int notificationCounter = 0;
	private boolean animateNotificationCounter = true;

	/**
	 * Only this constructor sets an ID. Items built with the other constructors have a null ID
	 * until setID is called, and until then such an item equals only itself.
	 */
	public HorizontalMenuItem(String menuID){
		this.ID = menuID;
	}

	public HorizontalMenuItem(String title, int imageRes) {
		this.title = title;
		this.imageRes = imageRes;

		isVector = true;
	}

	public HorizontalMenuItem(String title, String image){
		this.title = title;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public HorizontalMenuItem setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getImage() {
		return image;
	}

	public HorizontalMenuItem setImage(String image) {
		this.image = image;
		return this;
	}

	public int getImageRes() {
		return imageRes;
	}

	public HorizontalMenuItem setImageRes(int imageRes) {
		this.imageRes = imageRes;
		return this;
	}

	public boolean isVector() {
		return isVector;
	}

	public HorizontalMenuItem setIsVector(boolean vector) {
		isVector = vector;
		return this;
	}

	public int getMenuColor() {
		return menuColor;
	}

	/**
	 * Also overwrites vectorColor with the same value. To give the icon a different colour, call
	 * setVectorColor after this method; in the reverse order the vector colour is lost.
	 */
	public void setMenuColor(int menuColor) {
		this.menuColor = menuColor;
		setVectorColor(this.menuColor);
	}

	public int getVectorColor() {
		return vectorColor;
	}

	public HorizontalMenuItem setVectorColor(int vectorColor) {
		this.vectorColor = vectorColor;
		return this;
	}

	public int getNotificationCounter() {
		return notificationCounter;
	}

	public void setNotificationCounter(int notificationCounter) {
		this.notificationCounter = notificationCounter;
	}

	public OnMenuItemSelectListener getOnMenuItemSelectListener() {
		return onMenuItemSelectListener;
	}

	public HorizontalMenuItem setOnMenuItemSelectListener(OnMenuItemSelectListener onMenuItemSelectListener) {
		this.onMenuItemSelectListener = onMenuItemSelectListener;
		return this;
	}

	public String getID() {
		return ID;
	}

	public HorizontalMenuItem setID(String ID){
		this.ID = ID;
		return this;
	}

	public boolean isHasNotification() {
		return hasNotification;
	}

	public HorizontalMenuItem setHasNotification(boolean hasNotification) {
		this.hasNotification = hasNotification;
		return this;
	}

	public boolean isAnimateNotificationCounter() {
		return animateNotificationCounter;
	}

	public void setAnimateNotificationCounter(boolean animateNotificationCounter) {
		this.animateNotificationCounter = animateNotificationCounter;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HorizontalMenuItem that = (HorizontalMenuItem) o;

		// An item whose ID is null is equal only to itself, and that case is caught by the
		// reference check above.
		return getID() != null && getID().equals(that.getID());
	}

	@Override
	public int hashCode() {
		// With a null ID the identity hash keeps hashCode consistent with equals. Setting or
		// changing the ID changes the hash, so it must not be changed while the item sits in a
		// hashed collection.
		return getID() != null ? getID().hashCode() : System.identityHashCode(this);
	}

	public interface OnMenuItemSelectListener {
		void onClick(HorizontalMenuItem item, int position);
	}
}
