package com.melvonix.util;

import java.util.StringTokenizer;

/**
 * Each constant names the format of the input string; to() converts from this format into the one
 * passed in.
 */
public enum APTCaseFormat {

    LOWER_UNDERSCORE,
    UPPER_UNDERSCORE,
    LOWER_HYPHEN,
    LOWER_CAMEL,
    UPPER_CAMEL;



    //----------------------------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------------------------
    private String getDelimiter() {

        String delimiter = "";

        switch (this) {

            case LOWER_HYPHEN:
                delimiter = "-";
                break;

            case LOWER_UNDERSCORE:
            case UPPER_UNDERSCORE:
                delimiter = "_";
                break;

            default:
                delimiter = "";
                break;
        }

        return delimiter;
    }

    /**
     * Sets the case of the first letter (or of the whole string for hyphen and upper underscore
     * input) before tokenising. Expects a non-empty string; to() returns early for null and empty
     * input.
     */
    private String sanitizeInput(APTCaseFormat sourceFormat, String string) {

        if (sourceFormat == LOWER_HYPHEN || sourceFormat == UPPER_UNDERSCORE) {
            string = string.toLowerCase();
        }
        else if (sourceFormat == LOWER_CAMEL) {
            string = String.format("%s%s", string.substring(0, 1).toLowerCase(), string.substring(1));
        }
        else if (sourceFormat == UPPER_CAMEL) {
            string = String.format("%s%s", string.substring(0, 1).toUpperCase(), string.substring(1));
        }

        return string;
    }


    //----------------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------------
    public final String to(APTCaseFormat caseFormat, String string) {

        if (string == null) {
            return null;
        }
        else if (string.length() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();


        // Format to lower underscore, upper underscore or lower hyphen
        if (caseFormat == LOWER_UNDERSCORE || caseFormat == UPPER_UNDERSCORE || caseFormat == LOWER_HYPHEN) {

            // insert a delimiter before every uppercase letter except the first, and put it in
            // place of the input's own delimiter
            char[] characters = sanitizeInput(this, string).toCharArray();

            // Example: LOWER_CAMEL "fooBar" to LOWER_UNDERSCORE gives "foo_bar". The
            // builder.length() check keeps a delimiter from being put first.
            for (int i = 0; i < characters.length; i++) {

                char character = characters[i];

                // Only ASCII A to Z count as capitals here, so other capital letters never start a
                // new word.
                if (Ascii.isUppercase(character) && builder.length() > 0) {
                    builder.append(caseFormat.getDelimiter());
                }

                builder.append(getDelimiter().indexOf(character) >= 0 ? caseFormat.getDelimiter() : String.format("%c", character).toLowerCase());
            }

            if (caseFormat == UPPER_UNDERSCORE) {
                return builder.toString().toUpperCase();
            }

            return builder.toString();
        }



        // Format to lower camel or upper camel

        StringTokenizer stringTokenizer = new StringTokenizer(sanitizeInput(this, string), getDelimiter());

        while (stringTokenizer.hasMoreTokens()) {

            String token = stringTokenizer.nextToken();

            builder.append(String.format("%s%s", token.substring(0, 1).toUpperCase(), token.substring(1)));
        }

        string = builder.toString();

        // Only LOWER_CAMEL lowers the first letter again; UPPER_CAMEL keeps the capitalised first
        // token.
        if (caseFormat == LOWER_CAMEL) {
            string = String.format("%s%s", string.substring(0, 1).toLowerCase(), string.substring(1));
        }
        else {
            string = string.trim();
        }

        return string;
    }
}
