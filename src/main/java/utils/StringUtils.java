package utils;

import com.quaviren.pushmodels.models.RecapQuestionModel;

public class StringUtils {

    /**
     * Splits the question's options on "||", keeping empty entries like PMRecap does, so
     * "None||Some||A lot" gives "None", "Some", "A lot". No options give an empty array.
     */
    public static String[] getAnswersFromQuestion(RecapQuestionModel question) {
        String options = question.getOptions();
        if (options == null || options.length() == 0) {
            return new String[0];
        }
        return options.split("\\|\\|", -1);
    }
}
