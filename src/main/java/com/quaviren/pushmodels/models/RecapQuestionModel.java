/*
 * Holds one recap question read from JSON by Gson, with each @SerializedName mapping an "rq_" key
 * onto a private field. There are no setters, so values arrive only through deserialization or
 * Java serialization.
 */
package com.quaviren.pushmodels.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecapQuestionModel implements Serializable {

    @SerializedName("rq_id")
    private String rqId;
    @SerializedName("rq_rf_id")
    private String rqRfId;
    @SerializedName("rq_question")
    private String question;
    @SerializedName("rq_question_type")
    private QuestionType questionType;
    @SerializedName("rq_options")
    private String options;
    @SerializedName("rq_question_report_type")
    private String questionReportType;

    public String getRqId() {
        return rqId;
    }

    public String getRqRfId() {
        return rqRfId;
    }

    public String getQuestion() {
        return question;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public String getOptions() {
        return options;
    }

    public String getQuestionReportType() {
        return questionReportType;
    }

    public enum QuestionType {
        text,
        textarea,
        checkbox,
        radio,
        select,
        percentage,
        barchart
    }
}
