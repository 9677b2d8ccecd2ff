package utils;

import java.util.Comparator;

import models.signup.ProfileItemModel;

/**
 * Orders for the signup pick lists and the opportunity status sections.
 */
public class Comparators {

    /**
     * Numbers in numeric order ("2" before "10"); text that is not a number comes after all
     * numbers, in plain string order.
     */
    private static int compareAsNumbers(String first, String second) {
        Double firstNumber = parseNumber(first);
        Double secondNumber = parseNumber(second);
        if (firstNumber != null && secondNumber != null) {
            int result = firstNumber.compareTo(secondNumber);
            return result != 0 ? result : first.compareTo(second);
        }
        if (firstNumber != null) return -1;
        if (secondNumber != null) return 1;
        return first.compareTo(second);
    }

    private static Double parseNumber(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Heights (and shoe sizes) by their numeric keys, so the list runs from the smallest up.
     */
    public static class HeightsKeysComparator extends ProfileItemIntegerKeysComparator {
    }

    /**
     * By key read as a number: "2" before "10".
     */
    public static class ProfileItemIntegerKeysComparator implements Comparator<ProfileItemModel> {
        @Override
        public int compare(ProfileItemModel first, ProfileItemModel second) {
            return compareAsNumbers(first.getKey(), second.getKey());
        }
    }

    /**
     * By value read as a number: "15.5" before "16", "24" before "100".
     */
    public static class ProfileItemIntegerValuesComparator implements Comparator<ProfileItemModel> {
        @Override
        public int compare(ProfileItemModel first, ProfileItemModel second) {
            return compareAsNumbers(first.getValue(), second.getValue());
        }
    }

    /**
     * By value in alphabetical order, ignoring case.
     */
    public static class ProfileItemStringValuesComparator implements Comparator<ProfileItemModel> {
        @Override
        public int compare(ProfileItemModel first, ProfileItemModel second) {
            int result = first.getValue().compareToIgnoreCase(second.getValue());
            return result != 0 ? result : first.getValue().compareTo(second.getValue());
        }
    }

    /**
     * Ranks the known opportunity statuses from least to most urgent: "No longer available",
     * "Booked", "Required test to apply", "Please respond" (HTML tags and case are ignored).
     * Unknown statuses come first, in alphabetical order. The adapter reverses the sorted list, so
     * the sections show the most urgent status first and unknown ones last.
     */
    public static class OpportunitiesStatusComparator implements Comparator<String> {

        private static final String[] STATUSES_BY_URGENCY = {
                "no longer available", "booked", "required test to apply", "please respond"};

        private static int rank(String status) {
            String plain = status.replaceAll("\\<.*?>", " ").trim().toLowerCase();
            for (int i = 0; i < STATUSES_BY_URGENCY.length; i++) {
                if (STATUSES_BY_URGENCY[i].equals(plain)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int compare(String first, String second) {
            int result = rank(first) - rank(second);
            if (result != 0) {
                return result;
            }
            // Reversed, so that after the adapter's reverse unknown statuses read A to Z.
            return second.compareToIgnoreCase(first);
        }
    }
}
