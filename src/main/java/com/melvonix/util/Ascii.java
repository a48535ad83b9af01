package com.melvonix.util;

public class Ascii {

	public Ascii() {

	}


    // Methods
    public static boolean isUppercase(char character) {

        // Only the ASCII range 'A' to 'Z' counts; every other char returns false.
        return (character >= 'A' && character <= 'Z');
    }
}
