/*
 * Orders objects by the integer parsed from their string form after the first four characters.
 */
package com.galdeto.directorclient.utils;

import java.util.Comparator;

/**
 * 自定义排序类
 *
 */
public class CompareUtil implements Comparator<Object>{

	@Override
	public int compare(Object lhs, Object rhs) {
		return Integer.parseInt(lhs.toString().substring(4))-Integer.parseInt(rhs.toString().substring(4));
	}

}
