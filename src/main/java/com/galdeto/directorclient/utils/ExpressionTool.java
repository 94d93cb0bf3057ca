/*
 * Wraps the text unchanged in a SpannableString, turning null into an empty string.
 */
package com.galdeto.directorclient.utils;

import android.content.Context;
import android.text.SpannableString;

/**
 * 表情文字解析：应用中没有表情编码和表情图片，原样返回文字.
 */
public class ExpressionTool {

	public static SpannableString parseFaceByText(Context context, String text) {
		return new SpannableString(text == null ? "" : text);
	}
}
