/*
 * Replaces text in one of two forms, chosen by argument count. Three arguments replace every
 * occurrence of a target string. Four replace a span given by a 1-based start and a character
 * count. Other counts give Primitive.ERROR_NAME, and bad positional input gives
 * Primitive.ERROR_VALUE.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class REPLACE
extends AbstractFunction {
    private static final int PARA_LENGTH_THREE = 3;
    private static final int PARA_LENGTH_FOUR = 4;

    @Override
    public Object run(Object[] args) {
        if (args.length < 3 || args.length > 4) {
            return Primitive.ERROR_NAME;
        }
        if (args.length == 3) {
            // Each argument is converted to a string first; REPLACE("abcd", "a", "re") gives
            // "rebcd" through Utils.replaceAllString.
            return Utils.replaceAllString(Utils.objectToString(args[0]), Utils.objectToString(args[1]), Utils.objectToString(args[2]));
        }
        if (args.length == 4) {
            Object text = args[0];
            // -1 is a sentinel: a start or count that is not a Number stays -1 and fails the range
            // check below. A start below 1 or a negative count fails the same way, and intValue
            // truncates fractions, so 2.9 becomes 2.
            int num1 = -1;
            Object start_num = args[1];
            if (start_num instanceof Number) {
                num1 = ((Number)start_num).intValue();
            }
            int num2 = -1;
            Object num_chars = args[2];
            if (num_chars instanceof Number) {
                num2 = ((Number)num_chars).intValue();
            }
            if (num1 < 1 || num2 < 0) {
                return Primitive.ERROR_VALUE;
            }
            Object new_text = args[3];
            if (text != null) {
                String orig = Utils.objectToString(text);
                // A start beyond the end of the text returns an empty string rather than the
                // original; for "abc", start 4 gives "".
                if (num1 > orig.length()) {
                    return "";
                }
                // Keeps the first num1-1 characters, inserts new_text, then resumes after the
                // replaced span. For "0123456789", 5, 4, "*" that is "0123" + "*" + "89". Math.min
                // clamps a count that runs past the end, so "1980", 3, 9, "99" gives "1999".
                // new_text is joined by string concatenation, so a null prints as "null".
                return orig.substring(0, num1 - 1) + new_text + orig.substring(Math.min(num1 + num2 - 1, orig.length()));
            }
            // A null text with valid numbers gives Primitive.ERROR_VALUE.
            return Primitive.ERROR_VALUE;
        }
        return Primitive.ERROR_VALUE;
    }

    @Override
    public Function.Type getType() {
        return Function.TEXT;
    }

    @Override
    public String getCN() {
        return "REPLACE(text, texttoreplace, replacetext):\u6839\u636e\u6307\u5b9a\u5b57\u7b26\u4e32\uff0c\u7528\u5176\u4ed6\u6587\u672c\u6765\u4ee3\u66ff\u539f\u59cb\u6587\u672c\u4e2d\u7684\u5185\u5bb9\u3002\ntext\uff1a\u9700\u8981\u88ab\u66ff\u6362\u90e8\u5206\u5b57\u7b26\u7684\u6587\u672c\u6216\u5355\u5143\u683c\u5f15\u7528\u3002\ntexttoreplace\uff1a\u6307\u5b9a\u7684\u5b57\u7b26\u4e32\u3002\nreplacetext:\u9700\u8981\u66ff\u6362\u90e8\u5206\u65e7\u6587\u672c\u7684\u6587\u672c\u3002\n\u793a\u4f8b\uff1a\nREPLACE(\"abcd\", \"a\", \"re\")\u7b49\u4e8e\"rebcd\"\u3002\nREPLACE(\"a**d\", \"**d\", \"rose\")\u7b49\u4e8e\"arose\"\u3002\nREPLACE(old_text,start_num,num_chars,new_text): \u6839\u636e\u6307\u5b9a\u7684\u5b57\u7b26\u6570\uff0c\u7528\u5176\u4ed6\u6587\u672c\u4e32\u6765\u66ff\u6362\u67d0\u4e2a\u6587\u672c\u4e32\u4e2d\u7684\u90e8\u5206\u5185\u5bb9\u3002\nOld_text:\u9700\u8981\u88ab\u66ff\u6362\u90e8\u5206\u5b57\u7b26\u7684\u6587\u672c\u6216\u5355\u5143\u683c\u5f15\u7528\u3002\nStart_num:\u9700\u8981\u7528new_text\u6765\u66ff\u6362old_text\u4e2d\u5b57\u7b26\u7684\u8d77\u59cb\u4f4d\u7f6e\u3002\nNum_chars:\u9700\u8981\u7528new_text\u6765\u66ff\u6362old_text\u4e2d\u5b57\u7b26\u7684\u4e2a\u6570\u3002\nNew_text:\u9700\u8981\u66ff\u6362\u90e8\u5206\u65e7\u6587\u672c\u7684\u6587\u672c\u3002\n\u793a\u4f8b:\nREPLACE(\"0123456789\",5,4,\"*\")\u7b49\u4e8e\u201c0123*89\u201d\u3002\nREPLACE(\"1980\",3,2,\"99\")\u7b49\u4e8e\u201c1999\u201d\u3002";
    }

    @Override
    public String getEN() {
        return "REPLACE(text, texttoreplace, replacetext): According to the specified string, some characters of the text will be replaced.\ntext:you want to replace some characters in the text\nregex:Specified string.\nreplacetext:the text that will replace some characters in text.\nExample\uff1a\nREPLACE(\"abcd\", \"a\", \"re\")=\"rebcd\"\u3002\nREPLACE(\"a**d\", \"**d\", \"rose\")=\"arose\"\u3002\n\nREPLACE(old_text,start_num,num_chars,new_text): REPLACE replaces part of a text string, based on the number of characters you specify, with a different text string.\nOld_text is text in which you want to replace some characters.\nStart_num is the position of the character in old_text that you want to replace with new_text.\nNum_chars is the number of characters in old_text that you want REPLACE to replace with new_text.\nNew_text is the text that will replace characters in old_text.\n\nExample:\n   REPLACE(\"0123456789\",5,4,\"*\") = \"0123*89\"\n   REPLACE(\"1980\",3,2,\"99\") = \"1999\"";
    }
}
