/*
 * Hides and restores the questions that a parent's skip rules cover, based on the parent's current
 * answer. apply reads the position, views and question list from the smart question and picks the
 * skip conditions whose answer equals that answer. For each such condition it hides every
 * skippable view in a computed index window and records that view's position. The instance keeps
 * the recorded positions and the last answer between calls. So a changed answer first restores
 * what the old answer hid, and a blank answer, or one with no matching condition, restores
 * everything.
 */
package com.drarifen.universal.dev2018.models.questions.utilities.smartChoice;

import android.view.View;

import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.QuestionView;
import com.drarifen.universal.dev2018.models.questions.BaseQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.SmartChoiceQuestion;
import com.drarifen.universal.dev2018.models.utilities.DrarifenSkipRuleCondition;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import static com.drarifen.universal.dev2018.utilities.SabianUtilities.WriteLog;

@SuppressWarnings({"ArrayInBooleanExpressionConstructor","unchecked"})
public class SkipRuleSmartChoice implements ISmartChoice
{
    private int currentPosition = -1;
    private ArrayList<BaseQuestion> questions;
    // Positions in views that this instance has hidden, without duplicates. unSkipItems restores
    // them and drops them from this list.
    private ArrayList<Integer> skippedPositions = new ArrayList<>();
    private SmartChoiceQuestion smartQuestion;
    // Answer seen on the previous apply call. It is compared with the new answer to decide whether
    // earlier skips are undone first.
    private String previousSkipAnswer = null;

    // Views keyed by question position. The skip loop indexes this map with the computed window,
    // so a position may have no view.
    private HashMap<Integer,QuestionView> views;

    @SuppressWarnings("unchecked")
    @Override
    public void apply(SmartChoiceQuestion smartQuestion)
    {
        this.smartQuestion        = smartQuestion;
        currentPosition           = smartQuestion.getSmartPosition();
        views                     = smartQuestion.getViews();
        questions                 = smartQuestion.getQuestions();

        // A blank answer restores all previously skipped items (the else branch).
        if(!DrarifenUtility.isStringEmpty(smartQuestion.getAnswer()))
        {
            DrarifenSurveyQuestion parent = smartQuestion.getQuestion();

            // Without a skip rule or any conditions, the answer is only recorded, and questions
            // hidden earlier stay hidden.
            if(!parent.hasSkipRule())
            {
                setCurrentSkipAnswerAsPrevious();
                return;
            }

            DrarifenSkipRuleCondition[] conditions = parent.getSkipConditions();

            if(conditions == null)
            {
                WriteLog("SKPRLE : No skip rule conditions found");
                setCurrentSkipAnswerAsPrevious();
                return;
            }

            if(conditions.length <= 0)
            {
                WriteLog("SKPRLE : Skip rule conditions are empty");
                setCurrentSkipAnswerAsPrevious();
                return;
            }

            // Matches by exact string equality with no trimming, unlike the filter rule.
            // Collections2.filter returns a live view, and more than one condition can match.
            Collection<DrarifenSkipRuleCondition> rr = Collections2.filter(Arrays.asList(conditions),p -> p.answer.equals(smartQuestion.getAnswer()));

            if(rr.size() <= 0)
            {
                WriteLog("SKPRLE : No skip rule condition found for answer "+smartQuestion.getAnswer());
                unSkipItems();
                setCurrentSkipAnswerAsPrevious();
                return;
            }

            // First we compare previous Skip rule answer with the current one for reference
            if(!SabianUtilities.IsStringEmpty(previousSkipAnswer)) {
                if(!previousSkipAnswer.equals(smartQuestion.getAnswer()))
                {
                    WriteLog(String.format("SKPRLE : The previous answer %s is different from current answer %s thus we'll need to reset the skip rule",previousSkipAnswer,smartQuestion.getAnswer()));
                    unSkipItems();
                }
            }

            // Window math, traced: a non-range condition with position 3 and skipTo 7 gives
            // indexes 4 to 5. A range with skipFrom 5 and skipTo 8 gives 4 to 7. When the
            // condition considers a respondent and the question has one, the end moves up by one,
            // and a range's start does too, giving 4 to 6 and 5 to 8. Both ends are clamped at
            // zero before that shift.
            for(DrarifenSkipRuleCondition r : rr)
            {
                // Then we start skipping the questions
                int firstSkipIndex = currentPosition + 1;
                int lastSkipIndex  = r.skipTo;

                if(r.isRange)
                    firstSkipIndex = r.skipFrom;

                if(!r.isRange)
                    lastSkipIndex -= 1;

                if(r.isRange)
                {
                    firstSkipIndex-=1;
                    if(firstSkipIndex < 0) firstSkipIndex = 0;
                }

                lastSkipIndex -= 1;

                if(lastSkipIndex < 0) lastSkipIndex = 0;

                if(r.considerIfHasRespondent && smartQuestion.isHasRespondent())
                {
                    if(r.isRange)
                        firstSkipIndex++;

                    lastSkipIndex++;
                }

                WriteLog(String.format("SKPRLE : Current position for %s is %d", parent.title,currentPosition));
                WriteLog(String.format("SKPRLE : Question with index %d to %d will be skipped",firstSkipIndex,lastSkipIndex));
                WriteLog(String.format("SKPRLE : Skipping questions %d to %d",firstSkipIndex + 1,lastSkipIndex  + 1));

                // Missing views are logged and unskippable questions are left visible. Only the
                // views actually hidden are recorded for a later restore.
                for(int i = firstSkipIndex; i <= lastSkipIndex; i++)
                {
                    if(views.get(i) == null)
                        WriteLog(String.format("SKPRLE : The view at %d is empty",i));
                    else
                    {
                        BaseQuestion q = views.get(i).question;

                        if(!q.isSkippable())
                            WriteLog(String.format("SKPRLE : The question at %d title %s is un skippable", i, q.getQuestion().title));
                        else
                        {
                            views.get(i).view.setVisibility(View.GONE);
                            q.setSkipped(true);

                            int index = smartQuestion.getQuestions().indexOf(q);

                            questions.set(index, q);

                            if (!skippedPositions.contains(i))
                                skippedPositions.add(i);
                        }
                    }
                }
            }
        }
        else
            unSkipItems();

        setCurrentSkipAnswerAsPrevious();
    }

    private void setPreviousSkipAnswer(String answer)
    {
        previousSkipAnswer = answer;
    }

    private void setCurrentSkipAnswerAsPrevious()
    {
        setPreviousSkipAnswer(smartQuestion.getAnswer());
    }

    // Restores each recorded position: it makes the view visible, clears the skipped flag and
    // removes the position through the iterator. Positions with no view are skipped by the
    // continue, so they stay recorded.
    private void unSkipItems()
    {
        for(Iterator<Integer> i = skippedPositions.iterator(); i.hasNext();)
        {
            Integer    ii = i.next();
            if(views.get(ii) == null) continue;

            BaseQuestion q = views.get(ii).question;

            views.get(ii).view.setVisibility(View.VISIBLE);
            q.setSkipped(false);

            int index = questions.indexOf(q);
            questions.set(index,q);

            if(skippedPositions.indexOf(ii) > -1)
                i.remove();
        }
    }
}
