/*
 * Narrows the choices of dependent questions to match the current answer to a parent question. For
 * each filter on the parent, the child is looked up in the shared question list. When the child is
 * a choice question, its choices are replaced by the child answers that the filter lists for that
 * parent answer.
 */
package com.drarifen.universal.dev2018.models.questions.utilities.smartChoice;

import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.BaseQuestion;
import com.drarifen.universal.dev2018.models.questions.EmptyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.ChoiceQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.SmartChoiceQuestion;
import com.drarifen.universal.dev2018.models.utilities.SabianAnswer;
import com.drarifen.universal.dev2018.models.utilities.SabianFilter;
import com.drarifen.universal.dev2018.models.utilities.SabianFilterCondition;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import java.util.ArrayList;

public class FilterSmartChoice implements ISmartChoice
{
    @Override
    public void apply(SmartChoiceQuestion smartQuestion)
    {
        DrarifenSurveyQuestion parent                 = smartQuestion.getQuestion();
        ArrayList<BaseQuestion> questions          = smartQuestion.getQuestions();
        String parentAnswer                        = smartQuestion.getAnswer();

        if(!parent.hasFilter()) return;

        // Here we need to find the children questions and filter them accordingly
        for(SabianFilter f : parent.filters)
        {
            // Finds the child by its ID by calling indexOf with a placeholder question, so the
            // match relies on how questions compare for equality. A child that is not in the list
            // is passed over.
            int index = questions.indexOf(new EmptyQuestion(f.childQuestionID));

            if(index <= -1) continue;

            BaseQuestion q = questions.get(index);

            if(q instanceof ChoiceQuestion)
            {
                ArrayList<String> children = new ArrayList<>();
                ChoiceQuestion       choice = (ChoiceQuestion)q;

                // With no parent answer yet, the child gets a single empty choice rather than no
                // choices at all.
                if(SabianUtilities.IsStringEmpty(parentAnswer))
                {
                    children.add("");

                    choice.setChoices(children,parent);
                }
                else
                {
                    if(f.conditions != null)
                    {
                        // Both sides are trimmed, so " Yes" matches "Yes". Answers from every
                        // matching condition are merged in order without duplicates: [x,y] and
                        // [y,z] give [x,y,z].
                        for(SabianFilterCondition c : f.conditions)
                            if(c.parentAnswer.trim().equals(parentAnswer.trim()) && c.childAnswers != null)
                                for(SabianAnswer a : c.childAnswers)
                                    if(!children.contains(a.answer))
                                        children.add(a.answer);
                    }

                    // When no condition matches, the child falls back to the same single empty
                    // choice used for a blank answer.
                    if(children.size() <= 0)
                        children.add("");

                    choice.setChoices(children,parent);
                }
            }
        }
    }
}
