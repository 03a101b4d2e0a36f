/*
 * Compares two version strings by padding each separated part to a fixed width and comparing the
 * resulting strings lexically, then checks the outcome against a relational pattern. Each compare
 * overload returns "pass" or "fail". They differ only in the width (five by default), the
 * separator (a dot by default) and whether empty input is screened first.
 */
package oui.j2ee.core.util;

import java.util.regex.Pattern;

public class VersionUtil {

    public static String compare(String v1, String v2, String pattern) {
        String ret = "fail";
        String s1 = convertString(v1);
        String s2 = convertString(v2);
        int cmp = s1.compareTo(s2);
        // Only "<", ">", "==", ">=" and "<=" can pass, compared case-insensitively; any other
        // pattern, such as "=", gives "fail".
        String cmpStr = cmp < 0 ? "<" : cmp > 0 ? ">" : "==";

        if (pattern.equalsIgnoreCase(cmpStr)) {
            ret = "pass";
        } else if (pattern.equalsIgnoreCase(">=")) {
            if (cmpStr.equalsIgnoreCase(">") || cmpStr.equalsIgnoreCase("=="))
                ret = "pass";
        } else if (pattern.equalsIgnoreCase("<=")) {
            if (cmpStr.equalsIgnoreCase("<") || cmpStr.equalsIgnoreCase("=="))
                ret = "pass";
        } else
            ret = "fail";

        return ret;
    }

    public static String compare(String v1, String v2, String pattern, int maxWidth) {
        String ret = "fail";
        // Only this overload screens out empty input and trims; an empty version fails instead of
        // being compared.
        if (CoreUtils.isEmpty(v1) || CoreUtils.isEmpty(v2)) {
            return ret;
        }
        String s1 = convertString(v1.trim(), maxWidth);
        String s2 = convertString(v2.trim(), maxWidth);
        int cmp = s1.compareTo(s2);
        String cmpStr = cmp < 0 ? "<" : cmp > 0 ? ">" : "==";

        if (pattern.equalsIgnoreCase(cmpStr)) {
            ret = "pass";
        } else if (pattern.equalsIgnoreCase(">=")) {
            if (cmpStr.equalsIgnoreCase(">") || cmpStr.equalsIgnoreCase("=="))
                ret = "pass";
        } else if (pattern.equalsIgnoreCase("<=")) {
            if (cmpStr.equalsIgnoreCase("<") || cmpStr.equalsIgnoreCase("=="))
                ret = "pass";
        } else
            ret = "fail";

        return ret;
    }

    public static String compare(String v1, String v2, String pattern, int maxWidth, String separator) {
        String ret = "fail";
        String s1 = convertString(v1, maxWidth, separator);
        String s2 = convertString(v2, maxWidth, separator);
        int cmp = s1.compareTo(s2);
        String cmpStr = cmp < 0 ? "<" : cmp > 0 ? ">" : "==";

        if (pattern.equalsIgnoreCase(cmpStr)) {
            ret = "pass";
        } else if (pattern.equalsIgnoreCase(">=")) {
            if (cmpStr.equalsIgnoreCase(">") || cmpStr.equalsIgnoreCase("=="))
                ret = "pass";
        } else if (pattern.equalsIgnoreCase("<=")) {
            if (cmpStr.equalsIgnoreCase("<") || cmpStr.equalsIgnoreCase("=="))
                ret = "pass";
        } else
            ret = "fail";

        return ret;
    }

    private static String convertString(String version) {
        return translatedVersion(version, ".", 5);
    }

    private static String convertString(String version, int maxWidth) {
        return translatedVersion(version, ".", maxWidth);
    }

    private static String convertString(String version, int maxWidth, String separator) {
        return translatedVersion(version, separator, maxWidth);
    }

    private static String translatedVersion(String version, String sep, int maxWidth) {
        // LITERAL treats the separator as plain text, so "." splits on dots rather than on every
        // character.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // Parts are right-aligned with spaces and never cut. With width 5, "10.2" vs "9.11"
            // becomes "   10    2" vs "    9   11" and yields ">", because a space sorts before
            // digits. A shorter version that is a prefix, like "1.0" vs "1.0.0", compares "<".
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }
}
