package models.tests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One test question as Gson reads it (id, question text, type and, for checkbox, radio and select,
 * the options), plus the model's answer: the text typed, or the indexes of the chosen options.
 * Both answers start empty.
 */
public class QuestionModel {
    @SerializedName("id")
    private String id;
    @SerializedName("question")
    private String question;
    @SerializedName("type")
    private String type;
    @SerializedName("options")
    private ArrayList<String> optionsArray;

    private ArrayList<Integer> modelSelectedAnswers = new ArrayList<>();
    private String modelTextAnswer = "";

    public QuestionModel() {
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }

    public ArrayList<String> getOptionsArray() {
        return optionsArray;
    }

    public ArrayList<Integer> getModelSelectedAnswers() {
        return modelSelectedAnswers;
    }

    public String getModelTextAnswer() {
        return modelTextAnswer;
    }

    public void setModelTextAnswer(String modelTextAnswer) {
        this.modelTextAnswer = modelTextAnswer;
    }
}
