package lib.text.builder.outline;

/**
 * String building shortcuts.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder().append(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
