/*
 * Base for choice questions that rerun a fixed list of rules after their choices change. The
 * question constructor creates the rules, the skip rule first and then the filter, and applyRules
 * passes this question to each in that order; the no-argument constructor leaves the list null.
 * currentPosition stays at -1 until a subclass records a position, and getSmartPosition reports
 * it.
 */
package com.drarifen.universal.dev2018.models.questions.utilities;

import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.BaseQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.smartChoice.FilterSmartChoice;
import com.drarifen.universal.dev2018.models.questions.utilities.smartChoice.ISmartChoice;
import com.drarifen.universal.dev2018.models.questions.utilities.smartChoice.SkipRuleSmartChoice;

import java.util.ArrayList;

public abstract class SmartChoiceQuestion extends BaseQuestion implements ChoiceQuestion {

    private ArrayList<ISmartChoice> smartChoices;
    protected int currentPosition = -1;

    public SmartChoiceQuestion() {
    }

    public SmartChoiceQuestion(DrarifenSurveyQuestion question) {
        super(question);

        smartChoices = new ArrayList<>();
        smartChoices.add(new SkipRuleSmartChoice());
        smartChoices.add(new FilterSmartChoice());
    }

    protected void applyRules() {
        for (ISmartChoice smartChoice : smartChoices) {
            smartChoice.apply(this);
        }
    }

    public int getSmartPosition() {
        return currentPosition;
    }
}
