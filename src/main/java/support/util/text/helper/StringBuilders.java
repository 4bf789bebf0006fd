package support.util.text.helper;

/**
 * String building shortcut.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }
}
