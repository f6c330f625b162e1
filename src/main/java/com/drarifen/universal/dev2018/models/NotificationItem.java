/*
 * Holds one notification's ID, text content, counter, an action flag and a click listener. Each
 * setter returns this for chaining. Equality and hashing depend only on the ID, through
 * Objects.equals and Objects.hashCode.
 */
package com.drarifen.universal.dev2018.models;

import java.util.Objects;

public class NotificationItem {
	private String ID, content;
	private int counter;

	private OnNotificationItemListener onNotificationItemListener;
	/**
	 * Defaults to false; only setAllowAction changes it.
	 */
	private boolean allowAction;

	public NotificationItem(String ID){
		this.ID = ID;
	}

	/**
	 * Leaves ID null until setID is called. equals, which uses Objects.equals,
	 * still works with a null ID.
	 */
	public NotificationItem(int counter, String content) {
		this.counter = counter;
		this.content = content;
	}

	public int getCounter() {
		return counter;
	}

	public NotificationItem setCounter(int counter) {
		this.counter = counter;
		return this;
	}

	public String getContent() {
		return content;
	}

	public NotificationItem setContent(String content) {
		this.content = content;
		return this;
	}

	public boolean isAllowAction() {
		return allowAction;
	}

	public NotificationItem setAllowAction(boolean allowAction) {
		this.allowAction = allowAction;
		return this;
	}

	public OnNotificationItemListener getOnNotificationItemListener() {
		return onNotificationItemListener;
	}

	public NotificationItem setOnNotificationItemListener(OnNotificationItemListener onNotificationItemListener) {
		this.onNotificationItemListener = onNotificationItemListener;
		return this;
	}

	public String getID() {
		return ID;
	}

	public NotificationItem setID(String ID) {
		this.ID = ID;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NotificationItem that = (NotificationItem) o;

		// Two items that both have a null ID count as equal, whatever their content or counter.
		return Objects.equals(getID(), that.getID());
	}

	@Override
	public int hashCode() {
		// A null ID hashes to 0. Together with equals, this means a HashSet keeps only one of
		// several ID-less items.
		return Objects.hashCode(getID());
	}

	public interface OnNotificationItemListener {
		void onClick(NotificationItem item, int position);
	}
}
