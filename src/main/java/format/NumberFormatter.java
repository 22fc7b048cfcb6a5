package format;

public final class NumberFormatter {
    private NumberFormatter() {
    }

    /** The number in decimal followed by suffix. */
    public static String format(int value, String suffix) {
        return value + suffix;
    }
}
