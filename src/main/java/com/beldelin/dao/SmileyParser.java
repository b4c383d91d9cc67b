/*
 * Replaces smiley phrases in text with inline images. init builds a single shared instance that
 * maps each phrase in default_smiley_texts to the drawable at the same index in Smileys, and
 * compiles one alternation pattern of all phrases. getInstance returns null until init has run.
 */
package com.beldelin.dao;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.beldelin.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：把文本中的表情文字（如[哈哈]）换成对应的表情图片
 */
public class SmileyParser {
	private static SmileyParser sInstance;

	public static SmileyParser getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		sInstance = new SmileyParser(context);
	}

	private final Context mContext;
	private final Pattern mPattern;
	private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();

	private SmileyParser(Context context) {
		mContext = context;
		// default_smiley_texts与Smileys中的图片按下标一一对应
		String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		StringBuilder patternString = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			mSmileyToRes.put(texts[i], Smileys.getSmileyResource(i));
			if (i > 0) {
				patternString.append('|');
			}
			// Quoting makes brackets literal, so "[哈哈]" matches itself rather than acting as a
			// character class. Where two phrases could match at the same point, the one listed
			// first wins.
			patternString.append(Pattern.quote(texts[i]));
		}
		mPattern = Pattern.compile(patternString.toString());
	}

	public static class Smileys {
		private static final int[] sIconIds = { R.drawable.hehe, R.drawable.xixi,
				R.drawable.haha, R.drawable.aini, R.drawable.lei, R.drawable.yun,
				R.drawable.nu, R.drawable.kelian };

		/**
		 * sIconIds has eight entries, so which must be 0 to 7.
		 */
		public static int getSmileyResource(int which) {
			return sIconIds[which];
		}
	}

	/**
	 * 每个表情文字替换为ImageSpan
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		// The spans cover the original characters, so the text stays the same and only how it is
		// drawn changes.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
