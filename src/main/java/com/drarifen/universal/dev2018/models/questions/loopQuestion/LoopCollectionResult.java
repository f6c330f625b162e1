/*
 * Keeps a loop entry's responses both as a public array and as a list, and getResultList rebuilds
 * the list from the array.
 */
package com.drarifen.universal.dev2018.models.questions.loopQuestion;

import com.drarifen.universal.dev2018.models.questions.utilities.SubQuestionResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoopCollectionResult {
    public SubQuestionResponse[] results;
    private ArrayList<SubQuestionResponse> resultList;

    public LoopCollectionResult(ArrayList<SubQuestionResponse> results) {
        this.resultList = results;
        this.results = results.toArray(new SubQuestionResponse[results.size()]);
    }

    public ArrayList<SubQuestionResponse> getResultList() {
        // Each call with a non-null array replaces the stored list with a new copy. Adding or
        // removing items in a returned list therefore leaves the array unchanged.
        if (results != null) {
            List<SubQuestionResponse> subQuestionResponseList = Arrays.asList(results);
            resultList = new ArrayList<>();
            resultList.addAll(subQuestionResponseList);
        }
        return resultList;
    }
}
