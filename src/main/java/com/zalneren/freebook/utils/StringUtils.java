/*
 * Strips all whitespace, including tabs and line breaks, from a string.
 */
package com.zalneren.freebook.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义字符串工具
 */
public class StringUtils {

	public static String  getNewString(String str) {
		String s=str;
		// \\s* alone already matches every whitespace run.
		Pattern   p   = Pattern.compile("\\s*|\n|\t|\r");
		Matcher   m   = p.matcher(s);
		s   =   m.replaceAll("");  //去除空白及换行等
		s   =   s.replaceAll("^\\s+","");
		return s;
	}
}
