package com.melvonix.util;

public class Ascii {

	public Ascii() {

	}


    // Methods
    public static boolean isUppercase(char character) {

        // 65 to 90 is the ASCII range 'A' to 'Z'; every other char returns false.
        return (character >= 65 && character <= 90);
    }
}
