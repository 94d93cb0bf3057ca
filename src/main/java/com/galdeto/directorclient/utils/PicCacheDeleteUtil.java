/*
 * Empties four fixed folders on external storage by deleting the files directly inside each one.
 * deleteCache runs all four and reports true whatever happens.
 */
package com.galdeto.directorclient.utils;

import android.os.Environment;

import java.io.File;

/**
 * 删除缓存图片的工具类
 *
 */
public class PicCacheDeleteUtil {

	public static String SDPATH_1 = Environment.getExternalStorageDirectory()+"/yeyimage/";
	public static String SDPATH_2 = Environment.getExternalStorageDirectory()+"/yey/";
	public static String SDPATH_3 = Environment.getExternalStorageDirectory()+"/YeyChild/";
	public static String SDPATH_4 = Environment.getExternalStorageDirectory()+"/YeyChild/Camera";
	
	public static void deleteDir(String path){
		File dir = new File(path);
		// A missing path, or a path that is a plain file, is skipped silently.
		if(dir==null||!dir.exists()||!dir.isDirectory()){
		}else{
			for(File file : dir.listFiles()){
				// Only direct children are removed. A non-empty subfolder fails to delete, and the
				// failure is ignored.
				file.delete();
			}
		}
	}
	
	public static boolean deleteCache(){
		deleteDir(SDPATH_1);
		deleteDir(SDPATH_2);
		deleteDir(SDPATH_3);
		deleteDir(SDPATH_4);
		return true;
	}
}
