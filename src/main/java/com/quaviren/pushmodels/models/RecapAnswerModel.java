package com.quaviren.pushmodels.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The model's answer to one recap question. Gson fills it from the "answers" array of the recap
 * response; the question cells create one per question that has none yet. The answer starts empty,
 * never null, because the cells read it as a string.
 */
public class RecapAnswerModel implements Serializable {

    @SerializedName("ma_rq_id")
    private String questionId;
    @SerializedName("rq_question")
    private String question;
    @SerializedName("ma_answer")
    private String answer = "";

    public RecapAnswerModel() {
    }

    public RecapAnswerModel(String questionId, String eventId, String modelUserId, String question) {
        this.questionId = questionId;
        this.question = question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
