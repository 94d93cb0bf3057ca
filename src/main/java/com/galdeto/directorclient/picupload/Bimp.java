/*
 * Static list shared across screens that holds the picked paths until PublishedActivity finishes.
 */
package com.galdeto.directorclient.picupload;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上传图片的本地路径.
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
}
