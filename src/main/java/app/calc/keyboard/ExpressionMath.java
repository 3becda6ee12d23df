/*
 * Parses and evaluates calculator expressions made of digits, dots and the four operators + - * /,
 * and supplies string checks for partial input. evaluate runs a pipeline: tokenize, then
 * toPostfix, which reorders tokens by operator precedence, then evaluateTokens. evaluateTokens
 * applies each operator through BigDecimal helpers built from the decimal string of each double.
 * Division is rounded to two places, and a zero divisor throws. The class holds no state, and KEYS
 * also supplies the key labels that KeyboardAdapter draws.
 */
package app.calc.keyboard;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class ExpressionMath {
    public ExpressionMath() {
    }

    public static final int CHAR_1 = '1';

    public static final int CHAR_2 = '2';

    public static final int CHAR_3 = '3';

    public static final int MAX_VALUE = 1000;

    /**
     * isTooLong reports true once the last number token reaches this many characters.
     */
    public static final int MAX_TOKEN_LENGTH = 15;

    public static final String EQUALS_TEXT = "=";

    public static final String BLANK = "";

    public static final String EMPTY_STRING = "";

    /**
     * The FLAG values are the powers of two 8, 4, 2 and 1, and the CODE_MINUS values below are
     * negated sums of them.
     */
    public static final int FLAG_8 = 1 << 3;

    public static final int FLAG_4 = 1 << 2;

    public static final int FLAG_2 = 1 << 1;

    public static final int FLAG_1 = 1;

    public static final int CODE_MINUS_1 = -FLAG_1;

    public static final int CODE_MINUS_2 = -FLAG_2;

    /**
     * Evaluates as -1 - 2 = -3; likewise the next two are -4 - 1 = -5 and -4 - 2 = -6.
     */
    public static final int CODE_MINUS_3 = -FLAG_1 - FLAG_2;

    public static final int CODE_MINUS_4 = -FLAG_4;

    public static final int CODE_MINUS_5 = -FLAG_4 - FLAG_1;

    public static final int CODE_MINUS_6 = -FLAG_4 - FLAG_2;

    public static final int CHAR_5 = '5';

    public static final int CHAR_DOT = '.';

    public static final int CHAR_SLASH = '/';

    public static final int CHAR_STAR = '*';

    public static final int CHAR_MINUS = '-';

    public static final int CHAR_PLUS = '+';

    public static final int CHAR_0 = '0';

    /**
     * Sixteen key labels in display order. KeyboardAdapter draws one cell per entry, turns the
     * last entry into the confirm key and shows the empty entry before it as blank text.
     */
    public static final String[] KEYS = new String[]{"7", "8", "9", "del", "4", "5", "6", "+", "1", "2", "3", "-", ".", "0", "", ""};

    public static final int[] EMPTY_INTS = new int[]{};

    public static final int CHAR_9 = '9';

    public static final int CHAR_8 = '8';

    public static final int CHAR_7 = '7';

    /**
     * Derived as MAX_VALUE - FLAG_1, that is 1000 - 1 = 999.
     */
    public static final int ERROR_LIMIT = MAX_VALUE - FLAG_1;

    public static final int CHAR_EQUALS = '=';

    public static final int CHAR_6 = '6';

    public static final int CHAR_4 = '4';


    /**
     * Single "0" string, used to pad expressions that begin with an operator or end with an
     * operator or dot.
     */
    public static String zeroChar() {
        return Character.toString((char) ExpressionMath.CHAR_0);
    }

    /**
     * True only when both strings are the same single operator or dot: "+" and "+" gives true,
     * while "+" and "-" gives false.
     */
    public static boolean isSameOperator(String input1, String input2) {
        return !TextUtils.isEmpty(input1) && (input1.equalsIgnoreCase(input2) && isOperatorOrDot(input1) && isOperatorOrDot(input2));
    }

    /**
     * True when input1 is non-empty and both strings are each exactly one of + - * /, whether or
     * not they are equal.
     */
    public static boolean areBothOperators(String input1, String input2) {
        return !TextUtils.isEmpty(input1) && (isOperator(input1) && isOperator(input2));
    }

    /**
     * Searches anywhere in the string, so "12-3" and a lone "-" both count.
     */
    public static boolean hasOperator(String input) {
        return !TextUtils.isEmpty(input) && (input.contains("+") || input.contains("-") || input.contains("*") || input.contains("/"));
    }

    public static boolean isDot(String input) {
        return !TextUtils.isEmpty(input) && input.equalsIgnoreCase(".");
    }

    /**
     * True for values that hold no number yet: empty, "0" or a lone operator.
     */
    public static boolean isDefaultInput(String s) {
        return TextUtils.isEmpty(s) || s.equalsIgnoreCase("0") || s.equalsIgnoreCase("+") || s.equalsIgnoreCase("-") || s.equalsIgnoreCase("*") || s.equalsIgnoreCase("/");
    }


    /**
     * Tokenizes first so only the number being typed is measured. For "1+123456789012345" the last
     * token has 15 characters and the result is true, while a trailing operator yields false.
     */
    public static boolean isTooLong(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        List<String> tokens = tokenize(s);
        if (tokens != null && !tokens.isEmpty()) {
            String lastElement = tokens.get(tokens.size() - 1);
            if (lastElement.equalsIgnoreCase("-") || lastElement.equalsIgnoreCase("+") || lastElement.equalsIgnoreCase("*") || lastElement.equalsIgnoreCase("/")) {
                return false;
            }
            return lastElement.length() >= MAX_TOKEN_LENGTH;
        }
        return false;
    }

    /**
     * Looks only at the final character and matches -, +, * and the dot. tokenize uses it to
     * decide whether to append a "0".
     */
    public static boolean endsWithOperatorOrDot(String s) {
        return !TextUtils.isEmpty(s) && (
                String.valueOf(s.charAt(s.length() - 1)).equalsIgnoreCase("-") ||
                        String.valueOf(s.charAt(s.length() - 1)).equalsIgnoreCase("+")
                        || String.valueOf(s.charAt(s.length() - 1)).equalsIgnoreCase("*")
                        || String.valueOf(s.charAt(s.length() - 1)).equalsIgnoreCase(".")
        );
    }

    /**
     * Because tokenize pads a trailing dot with "0", "3." is checked as "3.0" and still reports
     * true. For "1.5+2" the last token is "2", so the result is false.
     */
    public static boolean lastTokenHasDot(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        List<String> tokens = tokenize(s);
        int count = 0;
        if (tokens != null && !tokens.isEmpty()) {
            String lastElement = tokens.get(tokens.size() - 1);
            char[] array = lastElement.toCharArray();
            for (char elementType : array) {
                if (String.valueOf(elementType).equalsIgnoreCase(".")) {
                    count++;
                }
            }
        }

        return count >= 1;
    }

    /**
     * Matches a leading operator or dot. tokenize uses it to prefix "0", so "-5" becomes "0-5" and
     * ".5" becomes "0.5".
     */
    public static boolean startsWithOperator(String s) {
        return !TextUtils.isEmpty(s) && (
                String.valueOf(s.charAt(0)).equalsIgnoreCase("-") ||
                        String.valueOf(s.charAt(0)).equalsIgnoreCase("+")
                        || String.valueOf(s.charAt(0)).equalsIgnoreCase("*")
                        || String.valueOf(s.charAt(0)).equalsIgnoreCase("/")
                        || String.valueOf(s.charAt(0)).equalsIgnoreCase(".")
        );
    }

    /**
     * Expects a non-empty string, since charAt(0) throws on an empty one.
     */
    public static boolean startsWithDigitOrDot(String s) {
        return Character.isDigit(s.charAt(0)) || String.valueOf(s.charAt(0)).equalsIgnoreCase(".");
    }

    public static boolean isOperator(String string) {
        return string.equals(Character.toString((char) ExpressionMath.CHAR_PLUS))
                || string.equals(Character.toString((char) ExpressionMath.CHAR_MINUS))
                || string.equals(Character.toString((char) ExpressionMath.CHAR_STAR))
                || string.equals(Character.toString((char) ExpressionMath.CHAR_SLASH));
    }

    public static boolean isOperatorOrDot(String string) {
        return string.equals(Character.toString((char) CHAR_PLUS))
                || string.equals(Character.toString((char) CHAR_MINUS))
                || string.equals(Character.toString((char) CHAR_STAR))
                || string.equals(Character.toString((char) CHAR_SLASH))
                || string.equals(Character.toString((char) CHAR_DOT));
    }

    /**
     * Exact match on "0" only, so "0.0" or "00" returns false.
     */
    public static boolean isZero(String s) {
        return !TextUtils.isEmpty(s) && s.equalsIgnoreCase("0");
    }

    /**
     * Example: "12+3*4" tokenizes to [12, +, 3, *, 4], becomes postfix [12, 3, 4, *, +] and
     * evaluates to 24.0, which is whole and is returned as "24". "7/2" gives 3.5 and is returned
     * as "3.5". Throws when a division has a zero divisor.
     */
    public static String evaluate(String expression) throws Exception {
        List<String> strings = ExpressionMath.tokenize(expression);
        List<String> postFix = ExpressionMath.toPostfix(strings);
        String expressionInPostfix = postFix.toString();
        double value = evaluateTokens(postFix);
        double result = new java.math.BigDecimal(value).doubleValue();
        // A whole result is printed through long so that no ".0" suffix appears.
        if (result == Math.floor(result)) {
            return String.valueOf(BLANK + ((long) result));
        } else {
            return String.valueOf(result);
        }
    }

    public static String lastChar(String s) {
        if (TextUtils.isEmpty(s)) {
            return EMPTY_STRING;
        }
        return s.substring(s.length() - 1);
    }

    /**
     * Splits into number tokens, which are runs of digits and dots, and single-character operator
     * tokens. The "0" padding first makes the list begin with a number when the input starts with
     * an operator or dot, and end with one when it ends with -, +, * or a dot.
     */
    public static List<String> tokenize(String expression) {

        List<String> tokenList = new ArrayList<String>();


        if (ExpressionMath.startsWithOperator(expression)) {
            expression = ExpressionMath.zeroChar() + expression;
        }
        if (ExpressionMath.endsWithOperatorOrDot(expression)) {
            expression = expression + ExpressionMath.zeroChar();
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < expression.length(); i++) {
            if (Character.isDigit(expression.charAt(i))
                    || expression.charAt(i) == ExpressionMath.CHAR_DOT
                    || String.valueOf(expression.charAt(i)).equalsIgnoreCase("")) {
                builder.append(expression.charAt(i));
            } else {
                // Skips the empty builder, so two operators in a row, as in "3*-2", yield [3, *,
                // -, 2] with no blank token.
                if (!builder.toString().equals(BLANK)) {
                    tokenList.add(builder.toString());
                }
                tokenList.add(expression.charAt(i) + BLANK);
                builder = new StringBuilder();
            }
        }
        // Flushes the last number. One that starts with a dot, as in "3+.5", is stored as "0.5".
        if (!builder.toString().equals(BLANK)) {
            if (ExpressionMath.startsWithOperator(builder.toString())) {
                tokenList.add(ExpressionMath.zeroChar() + builder.toString());
            } else {
                tokenList.add(builder.toString());
            }
        }
        return tokenList;
    }

    /**
     * Building each BigDecimal from Double.toString keeps the short decimal form, so 0.1 and 0.2
     * combine as exact tenths rather than as their binary approximations: add2(0.1, 0.2) returns
     * 0.3.
     */
    public static java.lang.Double multiply2(Double x, Double y) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(x));
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(y));
        bigDecimal = bigDecimal.multiply(bigDecimal1);

        return bigDecimal.doubleValue();
    }

    /**
     * Uses the same decimal-string conversion as multiply2, so subtract2(0.3, 0.1) returns 0.2.
     */
    public static double subtract2(Double x, Double y) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(x));
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(y));
        bigDecimal = bigDecimal.subtract(bigDecimal1);
        return bigDecimal.doubleValue();
    }

    // True when the stacked operator1 must be output before operator2 is pushed
    public static boolean hasHigherOrEqualPrecedence(String operator1, String operator2) {
        // Equal precedence also returns true, which makes operators left-associative: "8-3-2"
        // becomes [8, 3, -, 2, -] and gives 3 rather than 7.
        if (("*".equals(operator1) && ("/".equals(operator2) || "*".equals(operator2) || "+".equals(operator2) || "-".equals(operator2)))) {
            return true;
        } else if (("/".equals(operator1) && ("/".equals(operator2) || "*".equals(operator2) || "+".equals(operator2) || "-".equals(operator2)))) {
            return true;
        } else if (("+".equals(operator1) && ("+".equals(operator2) || "-".equals(operator2)))) {
            return true;
        } else if (("-".equals(operator1) && ("+".equals(operator2) || "-".equals(operator2)))) {
            return true;
        }
        return false;
    }

    /**
     * Reads postfix tokens left to right and pushes numbers as strings. Each operator pops the
     * right operand first, then the left, and pushes the result back as a string. The single value
     * left at the end is the answer.
     */
    public static double evaluateTokens(List<String> tokens) throws Exception {
        Stack<String> eval = new Stack<>();
        for (int i = 0; i < tokens.size(); i++) {
            String current = tokens.get(i);
            if (ExpressionMath.isOperator(current)) {
                double rightOperand = Double.parseDouble(eval.pop());
                double leftOperand = Double.parseDouble(eval.pop());
                double result = 0;

                switch (current.charAt(0)) {
                    case CHAR_STAR:
                        result = ExpressionMath.multiply2(leftOperand, rightOperand);
                        break;

                    case CHAR_SLASH:
                        // Checked before divide2 because BigDecimal division by zero throws
                        // ArithmeticException; here a zero divisor throws a plain Exception to
                        // evaluate's caller instead.
                        if (rightOperand != 0) {
                            result = ExpressionMath.divide2(leftOperand, rightOperand);
                        } else {
                            throw new Exception();
                        }
                        break;

                    case CHAR_PLUS:
                        result = ExpressionMath.add2(leftOperand, rightOperand);
                        break;

                    case CHAR_MINUS:
                        result = ExpressionMath.subtract2(leftOperand, rightOperand);
                        break;
                }
                eval.push(java.lang.Double.toString(result));
            } else {
                eval.push(current);
            }
        }
        return Double.parseDouble(eval.pop());
    }

    // Converts infix tokens to postfix order
    public static List<String> toPostfix(List<String> tokens) {
        List<String> output = new ArrayList<>();
        Stack<String> stack = new Stack<>();
        for (int i = 0; i < tokens.size(); i++) {
            String current = tokens.get(i);
            if (ExpressionMath.isOperator(current)) {
                // Pops stacked operators of higher or equal precedence first. For [2, +, 3, *, 4]
                // the "+" stays stacked when "*" arrives, and the output is [2, 3, 4, *, +].
                while (!stack.isEmpty() && ExpressionMath.hasHigherOrEqualPrecedence(stack.peek(), current)) {
                    output.add(stack.pop());
                }
                stack.push(current);
            } else {
                output.add(current);
            }
        }
        // Remaining operators leave in reverse push order.
        while (!stack.isEmpty()) {
            output.add(stack.pop());
        }
        return output;
    }

    public static java.lang.Double add2(Double x, Double y) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(x));
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(y));
        bigDecimal = bigDecimal.add(bigDecimal1);
        return bigDecimal.doubleValue();
    }

    /**
     * Number of decimal places that divide2 keeps.
     */
    public static final Integer DEFAULT_SCALE = 2;

    /**
     * Rounds the quotient HALF_UP to the given number of places: 2/3 at scale 2 gives 0.67 and 1/3
     * gives 0.33. A negative scale is rejected before any division.
     */
    public static java.lang.Double divideScaled(Double x, Double y, Integer scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale " +
                    "must be a positive integer or zero");
        }
        BigDecimal bigDecimal = new BigDecimal(Double.toString(x));
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(y));
        bigDecimal = bigDecimal.divide(bigDecimal1, scale, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Uses DEFAULT_SCALE, so 10/4 gives 2.5 and 10/3 gives 3.33.
     */
    public static java.lang.Double divide2(Double x, Double y) {
        return divideScaled(x, y, DEFAULT_SCALE);
    }

    /**
     * Dividing by one at the requested scale only rounds: roundTo(2.345, 2) gives 2.35 and
     * roundTo(2.344, 2) gives 2.34.
     */
    public static double roundTo(double value, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale " +
                    "must be a positive integer or zero");
        }
        BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
        BigDecimal bigDecimal1 = new BigDecimal("1");
        bigDecimal = bigDecimal.divide(bigDecimal1, scale, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

}
