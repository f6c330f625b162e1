/*
 * RecyclerView adapter that shows one HorizontalMenuItem per row, in list order. Each row inflates
 * the horizontal_menu_item layout, and the holder fills it through bindMenu, with the item and its
 * position.
 */
package com.drarifen.universal.dev2018.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.holder.HorizontalMenuHolder;
import com.drarifen.universal.dev2018.models.HorizontalMenuItem;

import java.util.ArrayList;

public class HorizontalMenuAdapter extends RecyclerView.Adapter<HorizontalMenuHolder> {
	/**
	 * Held by reference, so changes to the caller's list show only after the adapter is notified.
	 */
	private ArrayList<HorizontalMenuItem> menuItems;
	
	public HorizontalMenuAdapter(ArrayList<HorizontalMenuItem> menuItems) {
		this.menuItems = menuItems;
	}
	
	@NonNull @Override
	public HorizontalMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.horizontal_menu_item, null);
		// The holder is given the parent's context along with the inflated view.
		HorizontalMenuHolder holder = new HorizontalMenuHolder(parent.getContext(), view);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(@NonNull HorizontalMenuHolder holder, int position) {
		HorizontalMenuItem menuItem = menuItems.get(position);
		holder.bindMenu(menuItem, position);
	}
	
	@Override
	public int getItemCount() {
		return menuItems.size();
	}
}
