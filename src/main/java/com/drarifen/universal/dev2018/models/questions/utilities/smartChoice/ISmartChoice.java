/*
 * A single rule that updates sibling questions from a smart choice question's state.
 */
package com.drarifen.universal.dev2018.models.questions.utilities.smartChoice;

import com.drarifen.universal.dev2018.models.questions.utilities.SmartChoiceQuestion;

public interface ISmartChoice
{
    void apply(SmartChoiceQuestion q);
}
