package utils;

/**
 * The parts of java.util.Objects that the app uses; java.util.Objects is missing before API 19.
 */
public class Objects {

    /**
     * Returns object, or throws a NullPointerException with message when it is null.
     */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
