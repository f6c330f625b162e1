/*
 * Keeps a static registry that maps control-type names to one prototype question object each, and
 * looks them up by name. init must run before getControlType; it fills the map once and returns at
 * once on later calls. Callers such as LoopQuestion take the shared prototype and call getInstance
 * on it to build the object for a given question.
 */
package com.drarifen.universal.dev2018.models.questions;

import com.drarifen.universal.dev2018.models.questions.checkbox.CheckboxQuestion;
import com.drarifen.universal.dev2018.models.questions.dropDown.DropDownQuestion;
import com.drarifen.universal.dev2018.models.questions.dropDown.DropDownSearchQuestion;
import com.drarifen.universal.dev2018.models.questions.radioButton.RadioQuestion;

import java.util.HashMap;

/**
 * Question utilities
 */

public class QuestionTypes
{

    /**
     * the list of all the questions
     **/
    private static HashMap<String , BaseQuestion> questions;

    public static void init()
    {
        // Repeated calls keep the first map and its prototypes.
        if(questions != null)
        {
            return;
        }

        questions = new HashMap<>();

        // Keys are the exact, case-sensitive control-type strings that getControlType matches.
        questions.put("TextBox" , new TextBoxQuestion());

        questions.put("SubQuestion" , new SubQuestion());

        questions.put("Date" , new DateQuestion());

        questions.put("DropDown" , new DropDownQuestion());

        questions.put("DropDownSearch" , new DropDownSearchQuestion());

        questions.put("CheckBox" , new CheckboxQuestion());

        questions.put("Photo" , new PhotoQuestion());

        questions.put("Audio" , new AudioQuestion());

        questions.put("TextArea" , new TextAreaQuestion());

        questions.put("Numeric" , new NumericQuestion());

        questions.put("RadioButton" , new RadioQuestion());

        questions.put("Signature" , new SignatureQuestion());

        questions.put("LoopQuestion" , new LoopQuestion());

        questions.put("TelephoneNumber" , new TelephoneQuestion());

        questions.put("EmailAddress" , new EmailQuestion());

        questions.put("Time" , new TimeQuestion());
    }

    /**
     * Gets the registered question for a control type
     *
     * @param controlType The name of the control type
     *
     * @return The instance
     */
    public static BaseQuestion getControlType(String controlType)
    {
        // An unknown name throws IllegalArgumentException, which LoopQuestion catches to skip the
        // sub-question; if init has not run, the null map throws NullPointerException instead.
        if(questions.get(controlType) == null)
        {
            throw new IllegalArgumentException("No control type matches " + controlType);
        }
        else
        {
            // The same prototype object is returned on every call for a given name.
            return questions.get(controlType);
        }
    }
}
