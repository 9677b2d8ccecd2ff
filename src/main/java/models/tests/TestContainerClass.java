package models.tests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The whole modelTests response as Gson reads it; the tests of the job are under "tests".
 */
public class TestContainerClass {
    @SerializedName("tests")
    private ArrayList<TestModel> tests;

    public TestContainerClass() {
    }

    public ArrayList<TestModel> getTests() {
        return tests;
    }
}
