/*
 * Null-safe string helpers: emptiness checks, filling {n} placeholders with argument text, and
 * testing whether a string holds only digits.
 */
package com.solrelor.msdk.framework.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	private static Pattern FORMAT_PATTERN = Pattern.compile("\\{\\d+\\}");
    private static final Pattern Numeric_PATTERN = Pattern.compile("[0-9]*");

	public static Boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static Boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String format(String format, Object... objs) {
		if (!isEmpty(format) && objs != null && objs.length != 0) {
			StringBuffer sb = new StringBuffer();
			Matcher m = FORMAT_PATTERN.matcher(format);
			int ix = 0;

			// Placeholders are filled in order of appearance, not by their index
			while (ix < objs.length && m.find()) {
				// quoteReplacement keeps $ and \ in argument text literal, and null arguments
				// become empty; placeholders beyond the argument count stay as written, so
				// format("{1}-{0}-{2}", "a", "b") gives "a-b-{2}".
				m.appendReplacement(sb,
						Matcher.quoteReplacement(tryGetString(objs[ix++], "")));
			}

			m.appendTail(sb);
			format = sb.toString();
		}

		return format;
	}
	public static String tryGetString(Object obj, String defalut) {
		return obj != null ? obj.toString() : defalut;
	}

    public static boolean isNumeric(String str){
        boolean rtn;

        // Checked first because the pattern's * also matches an empty string, and a null string
        // would throw in the matcher.
        if(isEmpty(str)){
            rtn = false;
        }else {
            rtn = Numeric_PATTERN.matcher(str).matches();
        }

        return rtn;
    }

}
