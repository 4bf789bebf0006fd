package net.evvotec.sync.util.validation;

import java.util.regex.Pattern;

public class InputValidator {

    private final static Pattern emailPattern = Pattern.compile(".+@.+\\.[A-Za-z]+");

    /**
     * Rejects a leading dot and any of \ / : * ? " < > | anywhere in the name. The empty string
     * matches, because the whole name is optional.
     */
    private final static Pattern filenamePattern = Pattern.compile("^([^.\\\\/:*?\"<>|][^\\\\/:*?\"<>|]*)?");

    @SuppressWarnings("unused")
    private final static Pattern passwordPattern = Pattern.compile("(^[A-Za-z0-9]{4,16}$)");

    public static boolean isValidEmail(String email) {
        return !(email.contains(" ") || email.contains("#")) && emailPattern.matcher(email).matches();
    }

    public static boolean isValidFileName(String name) {
        return filenamePattern.matcher(name).matches();
    }

}
