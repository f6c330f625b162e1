/*
 * Deprecated RecyclerView adapter in which each BaseQuestion creates its own holder and binds
 * itself. The view type is the question's ID. getItemViewType records the position it was asked
 * about, and onCreateViewHolder renders from the question at that position. So a holder can be
 * created only after getItemViewType has run; otherwise currentPosition is still -1.
 */
package com.drarifen.universal.dev2018.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.dev2018.models.questions.BaseQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;

import java.util.ArrayList;

@Deprecated
public class QuestionsAdapter extends RecyclerView.Adapter {
	private ArrayList<BaseQuestion> questions;
	private int currentPosition = -1;
	
	public QuestionsAdapter(ArrayList<BaseQuestion> questions) {
		this.questions = questions;
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
		return questions.get(currentPosition).render(parent, i);
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		BaseQuestion question = questions.get(position);
		// The holder is cast to BaseQuestionHolder, so every render must return that type.
		question.bind((BaseQuestionHolder)holder, question, position);
	}
	
	@Override
	public int getItemCount() {
		return questions.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		currentPosition = position;
		return questions.get(position).getID();
	}
}
