/*
 * Turns an image URL into a Drawable read straight from the network, and keeps a folder under
 * external storage where bitmaps are saved as JPEG. savePic writes into ROOT_PATH without creating
 * it, so it returns "" unless Init or createDir has made that folder.
 */
package com.galdeto.directorclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PicLoadTask {
	public static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/galdeto";

	private static final String TYPE_JPG = ".jpg";
	private static final String TYPE_GIF = ".gif";
	private static final String TYPE_PNG = ".png";
	private static final String TYPE_BMP = ".bmp";

	//加载图片的Drawable
	public Drawable loadImageFromNetwork(String imageUrl){
		// When getIsFromUrl cannot open the URL it returns null, and that null is handed on to
		// createFromStream.
		return Drawable.createFromStream(getIsFromUrl(imageUrl),
				getPicNameFromUrl(imageUrl));
	}
	
	//得到图片的名字
	public static String getPicNameFromUrl(String url){
		// Only URLs ending in one of the four lowercase extensions get a name, which is the text
		// after the last slash. For example, .../a/b.png gives "b.png", while .../b.PNG or
		// .../b.png?x=1 gives "".
		String picName="";
		if(url.endsWith(TYPE_JPG)||url.endsWith(TYPE_GIF)||
				url.endsWith(TYPE_PNG)||url.endsWith(TYPE_BMP))
			picName=url.substring(url.lastIndexOf("/")+1, url.length());
		return picName;
	}
	
	//根据路径创建文件夹，如果已经存在则不创建
	public static File createDir(File file){
		// mkdirs also creates missing parents, but its result is ignored, so callers must check
		// isDirectory themselves, as Init does.
		if(!file.exists())
			file.mkdirs();
		return file;
	}

	public static File createDir(String dir){
		File file = new File(dir);
		return createDir(file);
	}
	
	//初始化，检测sdcard和创建文件夹
	public static boolean Init(Context context){
		boolean ret = false;
		// Only a mounted, writable card counts; a read-only mount returns false without touching
		// any folder.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// True only when the folder exists afterwards.
			ret = createDir(ROOT_PATH).isDirectory();
		}
		return ret;
	}
	
	//把网络图片转化为输入流
	public InputStream getIsFromUrl(String path){
		InputStream is=null;
		try {
			// Malformed URLs and I/O errors are logged and give null. A stream that is returned is
			// left open for the caller.
			is=(InputStream)new URL(path).getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	//把图片保存到本地
	public static String savePic(Bitmap bmp, String fileName) {
		if (bmp == null) {
			return "";
		}
		// fileName is used as given, so it must carry its own extension; an existing file with
		// that name is overwritten.
		File tagerFile = new File(ROOT_PATH + "/"+fileName);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(tagerFile));	
			// The bitmap is always written as JPEG at quality 80, whatever extension fileName has.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was saved, as for a missing bitmap.
			return "";
		}
		// The absolute path is returned only after a successful write.
		return tagerFile.getAbsolutePath();
	}

}
