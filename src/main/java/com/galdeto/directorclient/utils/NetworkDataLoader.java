/*
 * Sends HTTP POST requests, each through its own Apache HttpClient, and returns the reply as text,
 * as bytes or as a status string. The two fetch methods escape spaces in the URL, use five-second
 * timeouts and yield null unless the status is 200. The two upload methods build a multipart body
 * of named text fields followed by files named img1, img2 and so on. upload reduces the JSON reply
 * to "1", "0" or an exception message, while uploadForResult returns the raw reply. Each normal or
 * caught-exception path shuts the client's connection manager down before returning.
 */
package com.galdeto.directorclient.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDataLoader {
	private static final String TAG = "NetworkData";

	/* 从服务器端获取String资源 */
	public static String getStringResFromUrl(final String url) {
		String result = null;
		// Only spaces are escaped, as %20; other characters that need encoding pass through
		// unchanged.
		String response_url = url.replaceAll(" ", "%20");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Both limits are in milliseconds: 5*1000 gives five seconds to connect and five seconds
		// of socket inactivity while reading.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5*1000); // 链接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5*1000); // 请求超时
		// A POST is sent even though this only fetches; any query must already be part of the URL.
		HttpPost request = new HttpPost(response_url);
		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// UTF-8 is used only when the response declares no charset of its own.
				result = EntityUtils.toString(response.getEntity(), "utf-8");
				Log.i(TAG, "取到的String字符串 -------> " + result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, releasing the connections of this per-call client.
			httpClient.getConnectionManager().shutdown();
		}
		// null on any failure or on a non-200 status.
		return result;
	}

	/* 从服务器端获取byte[]资源 */
	public static byte[] getByteResFromUrl(final String url) {
		byte[] result = null;
		String response_url = url.replaceAll(" ", "%20");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5*1000); // 链接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5*1000); // 请求超时
		HttpPost request = new HttpPost(response_url);
		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Reads the whole body into memory.
				result = EntityUtils.toByteArray(response.getEntity());
				Log.i(TAG, "byte[]数组是否成功取得 -------> " + ((result!=null)? "是": "否"));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/** 上传 **/
	public static String upload(String fileUrl[], String requestUrl,
			String[]... requestParams) {
		Log.i("upload info", "url-----> " + requestUrl + ", urls-----> "
				+ fileUrl + ", params-----> " + requestParams);
		
		if (fileUrl != null) {
			for (String myurl : fileUrl) {
				System.out.println(myurl + " / ");
			}
		}

		if (requestParams != null) {
			for (String[] requestParam : requestParams) {
				// Each parameter is a pair with the field name at index 0 and the value at index
				// 1.
				System.out.println(requestParam[0] + " / " + requestParam[1]
						+ " / ");
			}
		}
		
		// Becomes "1" only when the server's JSON has Result equal to "1". It becomes an exception
		// message on transport or read failure, and otherwise stays "0".
		String resultcode = String.valueOf(CodeList.NO_DATE);
		
		HttpClient httpclient = new DefaultHttpClient();
		// Forces HTTP/1.1 for the multipart request.
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(requestUrl);
		// 文件
		File file = null;
		ContentBody[] cbFile = null;
		if (fileUrl != null) {
			cbFile = new ContentBody[fileUrl.length];
			// file ends up holding only the last path, and it is used below just to decide whether
			// any files are attached.
			for (int i = 0; i < fileUrl.length; i++) {
				file = new File(fileUrl[i]);
				// Every file is sent with content type image/jpg, whatever its real format.
				cbFile[i] = new FileBody(file, "image/jpg");// image/jpg
			}
		}
		// 除图片外其它参数
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody[] cbMsg = null;
		// requestParams must be non-null here. With no varargs passed it is an empty array, and no
		// text fields are added.
		if (requestParams.length > 0){
			cbMsg = new ContentBody[requestParams.length];
			for (int i=0; i<requestParams.length; i++){
				try {
					cbMsg[i] = new StringBody(requestParams[i][1], Charset.forName("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// Text fields go into the body before the files, in the order given, each named by index 0
		// of its pair.
		for (int i=0; cbMsg != null && i<cbMsg.length; i++)
			mpEntity.addPart(requestParams[i][0], cbMsg[i]);
		// 添加图片
		if (file != null) {
			int i = 0;
			for (ContentBody contentBody : cbFile) {
				// The pre-increment numbers files from 1, so three paths become img1, img2 and
				// img3.
				mpEntity.addPart("img" + (++i), contentBody);
			}
		}

		httppost.setEntity(mpEntity);
		HttpResponse response;
		// On a transport failure the exception message is returned in place of a code.
		try {
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			resultcode = e1.getMessage();
			httpclient.getConnectionManager().shutdown();
			return resultcode;
		} catch (IOException e1) {
			e1.printStackTrace();
			resultcode = e1.getMessage();
			httpclient.getConnectionManager().shutdown();
			return resultcode;
		}
		// A reply with no body leaves the result at "0".
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			try {
				String result = EntityUtils.toString(resEntity);
				Log.i("server message------->", result);
				JSONObject jsonResult = new JSONObject(result);
				// A Result other than "1", a missing Result key or non-JSON text all leave "0",
				// because JSONException is only logged.
				if(jsonResult.getString("Result").equals("1"))
					resultcode = "1";
			} catch (ParseException e) {
				e.printStackTrace();
				// The client is shut down here because returning early skips the shutdown at the
				// end.
				resultcode = e.getMessage();
				httpclient.getConnectionManager().shutdown();
				return resultcode;
			} catch (IOException e) {
				e.printStackTrace();
				resultcode = e.getMessage();
				httpclient.getConnectionManager().shutdown();
				return resultcode;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 销毁
		httpclient.getConnectionManager().shutdown();
		return resultcode;
	}
	
	/** 上传并返回result **/
	public static String uploadForResult(String fileUrl[], String requestUrl,
			String[]... requestParams) {
		Log.i("upload info", "url-----> " + requestUrl + ", urls-----> "
				+ fileUrl + ", params-----> " + requestParams);
		
		if (fileUrl != null) {
			for (String myurl : fileUrl) {
				System.out.println(myurl + " / ");
			}
		}
		
		if (requestParams != null) {
			for (String[] requestParam : requestParams) {
				System.out.println(requestParam[0] + " / " + requestParam[1] + " / ");
			}
		}

		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(requestUrl);
		// 文件
		File file = null;
		ContentBody[] cbFile = null;
		// The body is built exactly as in upload: text fields first, then files as img1, img2 and
		// so on.
		if (fileUrl != null) {
			cbFile = new ContentBody[fileUrl.length];
			for (int i=0; i<fileUrl.length; i++){
				file = new File(fileUrl[i]);
				cbFile[i] = new FileBody(file, "image/jpg");// image/jpg
			}
		}
		// 除图片外其它参数
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody[] cbMsg = null;
		if (requestParams.length > 0){
			cbMsg = new ContentBody[requestParams.length];
			for (int i=0; i<requestParams.length; i++){
				try {
					cbMsg[i] = new StringBody(requestParams[i][1], Charset.forName("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		for (int i=0; cbMsg != null && i<cbMsg.length; i++)
			mpEntity.addPart(requestParams[i][0], cbMsg[i]);
		// 添加图片
		if (file != null) {
			int i = 0;
			for (ContentBody contentBody : cbFile) {
				mpEntity.addPart("img" + (++i), contentBody);
			}
		}

		httppost.setEntity(mpEntity);
		HttpResponse response;
		// On a transport failure the exception message is returned in place of a reply body.
		try {
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			httpclient.getConnectionManager().shutdown();
			return e1.getMessage();
		} catch (IOException e1) {
			e1.printStackTrace();
			httpclient.getConnectionManager().shutdown();
			return e1.getMessage();
		}
		HttpEntity resEntity = response.getEntity();
		// Stays empty when the response has no body or when reading it fails.
		String result = "";
		if (resEntity != null) {
			try {
				result = EntityUtils.toString(resEntity);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("server message------->", result);
		}
		// 销毁
		httpclient.getConnectionManager().shutdown();
		// The raw server text is returned unparsed, so the caller interprets it.
		return result;
	}	
}
