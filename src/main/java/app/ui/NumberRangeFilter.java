package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * This class is responsible to Set the Range of Input given by Text Field.
 */
public class NumberRangeFilter implements InputFilter {
    private final int minValue;
    private final int maxValue;

    /**
     * String min is assigned as a minValue and max is assigned as a maxValue.
     */
    public NumberRangeFilter(String min, String max) {
        // Throws NumberFormatException unless both bounds are integer strings.
        minValue = Integer.parseInt(min);
        maxValue = Integer.parseInt(max);
    }

    /**
     * Function to check if number is in range; the bounds may be given in either order.
     */
    private boolean isInRange(int rangeStart, int rangeEnd, int input) {
        if (rangeEnd > rangeStart) {
            return input >= rangeStart && input <= rangeEnd;
        }
        return input >= rangeEnd && input <= rangeStart;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned curDest, int curStart, int curEnd) {
        try {
            // Builds the text as it would be after the edit: the span curStart..curEnd is cut and
            // source is inserted at curStart. E.g. "12" with "5" typed at 1 gives "152".
            final String baseInput =
                    curDest.toString().substring(0, curStart) + curDest.toString().substring(curEnd);
            int inputValue =
                    Integer.parseInt(baseInput.substring(0, curStart) + source.toString() + baseInput.substring(curStart));
            // null keeps the edit as typed.
            if (isInRange(minValue, maxValue, inputValue)) {
                return null;
            }
        } catch (NumberFormatException ignored) {
            // User enters value that is not a number.
        }
        // Rejects the edit. This also covers empty text and a lone "-", so the last digit cannot
        // be deleted. A partial value must already be in range: with min 10, a first "1" is
        // refused.
        return "";
    }
};
