/*
 * Merges two whitespace-separated JVM argument strings, an existing set and a user-supplied set,
 * into one string that the constructor computes once and getResultedString returns. Each token is
 * parsed into a key and an optional Value holding its digits, a unit postfix and whether it was
 * written with '='. A token that matches neither pattern aborts with JOUIInvalidInputException.
 * Existing arguments seed a key-sorted map. Input arguments are then added or, for duplicate keys,
 * kept, replaced only when larger, appended for classpath keys, or replaced outright, depending on
 * the override flag. The map is rendered back as key, optional '=', value and a trailing space for
 * each entry.
 */
package oui.j2ee.core.common;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.message.MessageFormat;

public class ServerArgumentHandler {
    private static final Logger logger = Logger.getLogger(ServerArgumentHandler.class.getName());
    /**
     * The constructor overwrites this initial value, so it is empty only when both inputs parse to
     * no arguments.
     */
    private String resultedArgs = new String();
    private static final String VM_ARG_WORD_PATTERN = "\\-([[\\w\\W]+[\\d]+([kKmMgG]){1}]|[\\w]+)(:)?(\\+|\\-)?([[\\d]+([kKmMgG]){1}]|[\\d]+|[\\w]+)";
    private static final String VM_ARG_EXPRESSION_PATTERN = "\\-[\\w\\W]+\\=([\\d+.\\d+[kKmMgG]]|[\\w|\\W])+";
    private static final String VM_ARG_INTEGER_PATTERNS = "[\\d]+[kKmMgG]{1}";
    private static final String INTEGER_PATTERNS = "[\\d]+";
    /**
     * parseArguments uses matches() with the two argument patterns to classify a whole token, and
     * the two integer patterns only to locate digits inside it.
     */
    private final Pattern vMArgWordPattern = Pattern.compile(VM_ARG_WORD_PATTERN);
    private final Pattern vMArgExpressionPattern = Pattern.compile(VM_ARG_EXPRESSION_PATTERN);
    private final Pattern vMArgIntegerPattern = Pattern.compile(VM_ARG_INTEGER_PATTERNS);
    private final Pattern integerPattern = Pattern.compile(INTEGER_PATTERNS);

    /**
     * All parsing and merging happens here, so an invalid token in either string makes
     * construction fail.
     */
    public ServerArgumentHandler(String existingArg, String userInputArg, boolean overrideExisting) throws JOUIInvalidInputException {
        resultedArgs = process(existingArg, userInputArg, overrideExisting);
    }

    /**
     * Class which holds argument value and post fix as well as has support for
     * comparable.
     */
    private class Value implements Comparable<Value> {
        /**
         * Factor between unit steps: 'm' applies it once and 'g' applies it twice.
         */
        private static final short BYTE_VALUE = 1024;
        private String argumentValue;
        private String argumentPostFix;
        /**
         * True for -key=value tokens, so rendering puts the '=' back between key and value.
         */
        private boolean isExpression = false;

        Value(String argumentValue, String argumentPostFix, boolean isExpression) {
            this.argumentValue = argumentValue;
            this.argumentPostFix = argumentPostFix;
            this.isExpression = isExpression;
        }

        public String getArgumentValue() {
            return argumentValue;
        }

        public String getArgumentPostFix() {
            return argumentPostFix;
        }

        public boolean isExpression() {
            return isExpression;
        }

        /**
         * Joins digits and postfix, treating each null part as empty, so 512 with postfix m prints
         * 512m; callers add the '=' for expressions.
         */
        public String toString() {
            return (getArgumentValue() != null ? getArgumentValue() : "") + (getArgumentPostFix() != null ? getArgumentPostFix() : "");
        }

        /**
         * Scales the argument, not this, so values can be compared: 'm' gives x*1024, 'g' gives
         * x*1024*1024, and any other postfix, including 'k' or none, leaves the digits unchanged;
         * so 1g becomes 1048576 and 512m becomes 524288.
         */
        private double convertToKiloByte(Value value) {
            if ("m".equalsIgnoreCase(value.getArgumentPostFix())) {
                return Double.parseDouble(value.getArgumentValue()) * BYTE_VALUE;
            } else if ("g".equalsIgnoreCase(value.getArgumentPostFix())) {
                return Double.parseDouble(value.getArgumentValue()) * BYTE_VALUE * BYTE_VALUE;
            } else {
                return Double.parseDouble(value.getArgumentValue());
            }
        }

        private boolean isGreater(Value o1, Value o2) {
            return convertToKiloByte(o1) > convertToKiloByte(o2);
        }

        /**
         * Returns 0 only when the other value is not numeric; otherwise it returns 1 if this is
         * strictly larger after scaling and -1 for smaller or equal, so 1g against 512m gives 1
         * while 512m against 512m gives -1.
         */
        public int compareTo(Value o) {
            if (isNumeric(o.getArgumentValue())) {
                if (isGreater(this, o)) {
                    return 1;
                } else {
                    return -1;
                }
            }
            return 0;
        }
    }

    public String getResultedString() {
        return resultedArgs;
    }

    /**
     * Within one string, a repeated key overwrites the earlier value but keeps its first position
     * in the LinkedHashMap.
     */
    private String process(String existingArg, String userInputArg, boolean overrideExisting) throws JOUIInvalidInputException {
        Map<String, Value> inputArgsMap = parseArguments(userInputArg);
        Map<String, Value> existingArgsMap = parseArguments(existingArg);
        Map<String, Value> resultedArgsMap = updateArguments(existingArgsMap, inputArgsMap, overrideExisting);

        return getResultedString(resultedArgsMap);
    }

    /**
     * Output follows the TreeMap's String order of keys, not input order: existing -Dz=1 plus
     * input -Da=2 renders "-Da=2 -Dz=1 ", trailing space included. A null Value writes the bare
     * key.
     */
    private String getResultedString(Map<String, Value> resultedArgsMap) {
        StringBuffer buffer = new StringBuffer();
        for (Entry<String, Value> e : resultedArgsMap.entrySet()) {
            buffer.append(e.getKey() + ((e.getValue() != null) ? ((e.getValue().isExpression() ? "=" + e.getValue() : e.getValue())) : "") + " ");
        }
        return buffer.toString();
    }

    /**
     * Only digits and at most one '.' are accepted, a lone '.' is not; null is not numeric.
     */
    private boolean isNumeric(String s) {
        if (s == null)
            return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                if (s.charAt(i) != '.') {
                    return false;
                } else if ((s.charAt(i) == '.') && (s.length() < 2 || s.indexOf('.') < i)) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Existing entries go in first so each input entry can be tested against them. Keys not yet
     * present are added whatever the flag.
     */
    private Map<String, Value> updateArguments(Map<String, Value> existingArgsMap, Map<String, Value> inputArgsMap, boolean overrideExisting) {
        Map<String, Value> resultedArgsMap = new TreeMap<String, Value>();
        // Initialize with the existing arguments first
        for (Entry<String, Value> e : existingArgsMap.entrySet()) {
            resultedArgsMap.put(e.getKey(), e.getValue());
        }

        for (Entry<String, Value> e : inputArgsMap.entrySet()) {
            if (!resultedArgsMap.containsKey(e.getKey())) {
                resultedArgsMap.put(e.getKey(), e.getValue());
            } else {
                Value existingValue = resultedArgsMap.get(e.getKey());
                if (overrideExisting) {
                    // When both sides are numeric, a value only grows: existing -Dheap=512m
                    // against input -Dheap=1g compares 1048576 > 524288 and takes 1g. An equal or
                    // smaller input is logged and dropped.
                    if ((existingValue != null && isNumeric(existingValue.getArgumentValue())) && isNumeric(e.getValue().getArgumentValue())) {
                        if (e.getValue().compareTo(existingValue) > 0) {
                            resultedArgsMap.put(e.getKey(), e.getValue());
                        } else {
                            logger.log(Level.INFO, "Skipping modifying existing value (existing >= new value) found. : " + e.getKey()
                                    + (existingValue != null ? (existingValue.isExpression() ? "=" + existingValue.toString() : existingValue.toString())
                                            : "") + " >= " + e.getKey()
                                    + ((e.getValue() != null) ? (e.getValue().isExpression() ? "=" + e.getValue() : e.getValue()) : ""));
                        }
                    } else {
                        // classpath entries are appended to the existing ones
                        if (e.getKey().equalsIgnoreCase("-cp") || e.getKey().equalsIgnoreCase("-classpath")) {
                            // For -cp or -classpath in any case, the input entry itself is
                            // rewritten to existing, path separator, input, and marked as an
                            // expression. For example, a.jar and b.jar become a.jar:b.jar where
                            // the separator is ':'.
                            e.setValue(new Value(existingValue != null ? existingValue.toString() + File.pathSeparator + e.getValue().toString() : e.getValue()
                                    .toString(), null, true));
                        }
                        resultedArgsMap.put(e.getKey(), e.getValue());
                    }
                } else {
                    // Without override, a duplicate key keeps its existing value and the input is
                    // only logged.
                    logger.log(Level.INFO,
                            "Skipping modifying existing value : \"" + e.getKey()
                                    + (existingValue != null ? (existingValue.isExpression() ? "=" + existingValue.toString() : existingValue.toString()) : "")
                                    + "\" with the input \"" + e.getKey()
                                    + ((e.getValue() != null) ? (e.getValue().isExpression() ? "=" + e.getValue() : e.getValue()) : "") + "\"[orverride = "
                                    + overrideExisting + "]");
                }
            }
        }
        return resultedArgsMap;
    }

    /**
     * Null or blank text gives an empty map. The expression pattern is tried before the word
     * pattern, so a token it matches never reaches the word branch.
     */
    private Map<String, Value> parseArguments(String inputArgText) throws JOUIInvalidInputException {
        Map<String, Value> resultMap = new LinkedHashMap<String, Value>();
        if (inputArgText != null && !inputArgText.trim().equals("")) {
            String[] argList = inputArgText.split("[\\s]+");
            for (String arg : argList) {
                if (vMArgExpressionPattern.matcher(arg).matches()) {
                    // Splitting on every '=' leaves the key in the first part; later parts belong
                    // to the value.
                    String[] expressionArg = arg.split("\\=");
                    Matcher argIntegerMatcher = vMArgIntegerPattern.matcher(expressionArg[1]);
                    Matcher integerMatcher = integerPattern.matcher(expressionArg[1]);
                    String number = null;
                    // When the value starts with digits followed by a unit letter, those digits
                    // become the number and the rest becomes the postfix. For example, "=256m"
                    // gives 256 and "m".
                    if (argIntegerMatcher.lookingAt() && integerMatcher.lookingAt()) {
                        number = integerMatcher.group();
                    } else {
                        // A value that does not start with digits plus a unit is kept whole, with
                        // any further '=' parts joined back, so -Da=b=c gives b=c.
                        number = expressionArg[1];
                        for (int i = 2; i < expressionArg.length; i++) {
                            number += (expressionArg[i] != null ? "=" + expressionArg[i] : "");
                        }
                    }
                    String postfix = null;
                    // Only the digit branch can make number shorter than the first value part; in
                    // the rejoin branch it is at least as long, so postfix stays null.
                    if (number.length() < expressionArg[1].length()) {
                        postfix = expressionArg[1].substring(integerMatcher.end());
                    }
                    resultMap.put(expressionArg[0], (number != null && !number.equals("")) ? new Value(number, postfix, true) : null);

                } else if (vMArgWordPattern.matcher(arg).matches()) {
                    Matcher argIntegerMatcher = vMArgIntegerPattern.matcher(arg);
                    Matcher integerMatcher = integerPattern.matcher(arg);
                    String number = null;
                    // Both finds must succeed: the first shows that digits followed by a unit
                    // letter occur somewhere, and the second gives the first digit run, whose
                    // bounds split the token. -Xss2m would give key -Xss, number 2 and postfix m.
                    // Without such a run, the whole token is the key and the Value is null.
                    if (argIntegerMatcher.find() && integerMatcher.find()) {
                        number = integerMatcher.group();
                    }
                    String key = null;
                    String postfix = null;
                    if (number != null) {
                        key = arg.substring(0, integerMatcher.start());
                        postfix = arg.substring(integerMatcher.end());
                    } else {
                        key = arg;
                    }
                    resultMap.put(key, (number != null && !number.equals("")) ? new Value(number, postfix, false) : null);
                } else {
                    // One bad token rejects the whole string.
                    logger.log(Level.SEVERE, "Invalid argument : " + arg);
                    throw new JOUIInvalidInputException(MessageFormat.formatKey("invalid.server.args", arg));
                }
            }
        }
        return resultMap;
    }
}
