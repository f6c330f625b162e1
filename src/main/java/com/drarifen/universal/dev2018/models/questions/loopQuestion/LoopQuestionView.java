/*
 * Pairs a loop entry's responses with the listener its close icon calls. The constructor copies
 * the responses out of the LoopCollectionResult when one is given. Otherwise the list stays null
 * until setLoopResults supplies it.
 */
package com.drarifen.universal.dev2018.models.questions.loopQuestion;

import com.drarifen.universal.dev2018.models.questions.utilities.SubQuestionResponse;

import java.util.ArrayList;

/**
 * Holds the responses of one loop entry, shown as a list with a close button.
 */
public class LoopQuestionView {

    private ArrayList<SubQuestionResponse> loopResults;
    private OnCloseItemListener onCloseItemListener;
    private LoopCollectionResult collectionResult;

    public LoopQuestionView(LoopCollectionResult collectionResult, OnCloseItemListener onCloseItemListener) {
        this.onCloseItemListener = onCloseItemListener;
        this.collectionResult = collectionResult;
        if (collectionResult != null)
            this.loopResults = collectionResult.getResultList();
    }

    public ArrayList<SubQuestionResponse> getLoopResults() {
        return loopResults;
    }

    public OnCloseItemListener getOnCloseItemListener() {
        return onCloseItemListener;
    }


    /**
     * Replaces only the shown list and leaves the LoopCollectionResult kept by the constructor
     * unchanged. Returning this allows chained calls.
     */
    public LoopQuestionView setLoopResults(ArrayList<SubQuestionResponse> loopResults) {
        this.loopResults = loopResults;
        return this;
    }

    public LoopCollectionResult getCollectionResult() {
        return collectionResult;
    }

    /**
     * Called when the close button of an entry is tapped.
     */
    public interface OnCloseItemListener {
        void onClose(LoopQuestionView item);
    }
}
