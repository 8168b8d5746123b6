/*
 * Turns a delimited string of key=value tokens into a table, skipping tokens that don't match.
 */
package org.cocos2dx.lua.tools;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseParamString {

    public static Hashtable<String, String> parse(String originStr, String delimiter) {
        if (null == delimiter) {
            delimiter = ";";
        }
        // The delimiter is a regular expression, so "|" or "." must be escaped.
        String[] tokenArray = originStr.split(delimiter);
        if (null == tokenArray || tokenArray.length == 0) {
            return null;
        }

        Hashtable<String, String> result = new Hashtable<>();
        // The key is 1-25 letters, digits, underscores or literal "|" characters, and the value is
        // everything after the first "=", so "b=x=y" gives b -> "x=y".
        Pattern pattern = Pattern.compile("^([a-z|A-Z|0-9|_]{1,25})=(.*)$");
        for (int i = 0; i < tokenArray.length; i++) {
            Matcher match = pattern.matcher(tokenArray[i]);
            if (match.find()) {
                String key = match.group(1);
                String value = match.group(2);
                // A repeated key keeps its last value.
                result.put(key, value);
            }
        }

        return result;
    }

}
