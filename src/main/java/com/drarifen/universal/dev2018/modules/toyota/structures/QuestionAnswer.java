/*
 * Mutable question-and-answer node whose setters return the same instance for chaining; subs holds
 * nested entries and isSub marks an entry as nested.
 */
package com.drarifen.universal.dev2018.modules.toyota.structures;

public class QuestionAnswer {
    public String title;
    public String answer;
    public boolean isSub;
    /**
     * Null until setSubs assigns it.
     */
    public QuestionAnswer[] subs;

    public QuestionAnswer setTitle(String title) {
        this.title = title;
        return this;
    }

    public QuestionAnswer setAnswer(String answer) {
        this.answer = answer;
        return this;
    }

    public QuestionAnswer setSub(boolean sub) {
        isSub = sub;
        return this;
    }

    public QuestionAnswer setSubs(QuestionAnswer[] subs) {
        this.subs = subs;
        return this;
    }
}
