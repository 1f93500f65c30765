package com.lanneria.athit.util;

import java.util.regex.Pattern;

public class RegexUtil {

    /** True when the whole input matches the regular expression. */
    public static boolean matches(String regex, String input) {
        return Pattern.compile(regex).matcher(input).matches();
    }
}
