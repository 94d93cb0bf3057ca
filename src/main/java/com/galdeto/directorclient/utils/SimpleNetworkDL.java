/*
 * Sends HTTP POST requests on background threads and hands the responses back to callers through a
 * Handler. Each request method first checks connectivity with networkTest and fails the callback
 * at once when offline. Otherwise it starts a new thread that calls one of the static fetch or
 * upload methods. The worker packs the response string into a Message whose what code tells the
 * instance's handler which callback type sits in obj: 1 for plain text, 2 for JSON. The handler
 * reports a null response as a failure and otherwise delivers the string or the parsed map, while
 * the static methods can also be called directly and block until the request finishes.
 */
package com.galdeto.directorclient.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 *
 * 网络请求类
 *
 */
public class SimpleNetworkDL {

    public static final String TAG = "SimpleNetworkDL";
    /**
     * 获得网络状态
     * @param context 上下文
     * @return 是否联网状态
     */
    public static boolean networkTest(Context context){
        NetworkInfo networkInfo;
        // Yields false when the connectivity service is unavailable or there is no active network;
        // the service is looked up twice, once for the null check and once for the call.
        networkInfo = context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) == null ? null : ((ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // An active network must also report isAvailable, so one that reports itself unavailable
        // still counts as offline.
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object; callbacks run on that thread, and constructing on a thread without a
     * Looper throws.
     */
    private Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The what code decides how obj is cast, so senders must pair 1 with a DataCallback
            // and 2 with a JsonCallback; any other code is ignored and no callback fires.
            switch (msg.what) {
                case 1://字符串结果返回
                    DataCallback d_callback = (DataCallback) msg.obj;
                    // No result means the request failed.
                    if (bundle.getString("result") == null) {
                        // Reported with CodeList.DATA_EQUAL_NULL, distinct from the code 1 the
                        // request methods use when the device is offline.
                        d_callback.onFailure(CodeList.DATA_EQUAL_NULL, "网络访问失败");
                        break;
                    }
                    d_callback.onSuccess(bundle.getString("result"));
                    break;
                case 2://Json结果返回
                    JsonCallback j_callback = (JsonCallback) msg.obj;
                    if (bundle.getString("result") == null) {
                        j_callback.onFailure(CodeList.DATA_EQUAL_NULL, "网络访问失败");
                        break;
                    }
                    // The text is turned into a map by CommonJSONParser before onSuccess; an empty
                    // but non-null string still takes this path.
                    j_callback.onSuccess(new CommonJSONParser().parse(bundle.getString("result")));
                    break;
            }
        };
    };

    /**
     * 请求普通字符串数据
     * @param context 上下文
     * @param url 请求的地址
     */
    public void requestData(Context context, final String url, final DataCallback callback){
        // The offline failure is delivered synchronously on the calling thread, before any thread
        // starts, whereas online results arrive later through the handler.
        if(networkTest(context)){
            new Thread(){
                @Override
                public void run() {
                    // A null result here, from a non-200 status, a timeout or an I/O error, is
                    // what the handler turns into onFailure.
                    final String result = getStringResFromUrl(url);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    Message msg = new Message();
                    msg.obj = callback;
                    msg.what = 1;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }.start();
        }else{
            callback.onFailure(1, "网络连接失败");
        }
    }

    /**
     * 请求Json响应的数据
     * @param context 上下文
     * @param url 请求的地址
     */
    public void requestJson(Context context, final String url, final JsonCallback callback){
        // Same flow as requestData; only the what code 2 differs, which makes the handler parse
        // the response as JSON.
        if(networkTest(context)){
            new Thread(){
                @Override
                public void run() {
                    final String result = getStringResFromUrl(url);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    Message msg = new Message();
                    msg.obj = callback;
                    msg.what = 2;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }.start();
        }else{
            callback.onFailure(1, "网络连接失败");
        }
    }

    /**
     * 利用Form表单上传图片以及参数并获得Json响应的数据
     * @param context 上下文
     * @param imgPaths 需要提交的所有照片地址
     * @param url 请求的地址
     * @param params 需要提交的表单中的数据
     */
    public void requestJsonOnForm(Context context, final String[] imgPaths, final String url,
                                  final JsonCallback callback, final String[]... params){
        if(networkTest(context)){
            new Thread(){
                @Override
                public void run() {
                    // Uses the array overload of upload: a failed execute returns null and becomes
                    // onFailure, while a missing or unreadable body returns an empty string that
                    // reaches onSuccess.
                    final String result = upload(imgPaths, url, params);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    Message msg = new Message();
                    msg.obj = callback;
                    msg.what = 2;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }.start();
        }else{
            callback.onFailure(1, "网络连接失败");
        }
    }

    /**
     * 利用Form表单上传文件以及参数并获得Json响应的数据
     * @param context 上下文
     * @param imgPath 需要提交的图片地址
     * @param videoPath 需要提交的录像文件地址
     * @param url 请求链接地址
     * @param callback Json回调函数
     * @param params 需要提交的表单中的数据
     */
    public void requestJsonOnForm(Context context, final String imgPath, final String videoPath,
                                  final String url, final JsonCallback callback, final String[]... params){
        Log.i(TAG, "需要请求的url-------> " + url);
        if(networkTest(context)){
            new Thread(){
                @Override
                public void run() {
                    // The argument order is swapped relative to this method: upload takes the
                    // video path first, then the image path; either may be null to leave that part
                    // out.
                    final String result = upload(videoPath, imgPath, url, params);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    Message msg = new Message();
                    msg.obj = callback;
                    msg.what = 2;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }.start();
        }else{
            callback.onFailure(1, "网络连接失败");
        }
    }




    /**
     * 通过url地址获取字符串
     * @param url 请求的地址
     * @return 获得的字符串
     */
    public static String getStringResFromUrl(String url){
        Log.i(TAG,"需要请求的网址url -------> " + url);
        // Only spaces are escaped, e.g. "a b.aspx?x=1 2" becomes "a%20b.aspx?x=1%202"; other
        // reserved characters pass through unchanged.
        String newUrl = url.replaceAll(" ", "%20");
        String result = null;
        HttpClient client = new DefaultHttpClient();
        // The 5000 ms limit applies both to opening the connection and to waiting for data.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
        // Sent as a POST with an empty body, so any parameters travel in the URL query.
        HttpPost post = new HttpPost(newUrl);
        try {
            HttpResponse response  = client.execute(post);
            // Only status 200 yields a body; every other status leaves result null, the same as an
            // exception does.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);  //转换utf-8
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // Shutting down in finally releases the per-call client's connections on every path,
            // after the body has already been read.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * 通过url地址获取byte数组
     * @param url 请求的地址
     * @return 获得的byte数组
     */
    public static byte[] getByteResFromUrl(String url){
        // Mirrors getStringResFromUrl but returns the raw body bytes with no charset conversion,
        // or null on a non-200 status or failure.
        String newUrl = url.replaceAll(" ", "%20");
        byte[] result = null;
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
        HttpPost post = new HttpPost(newUrl);
        try {
            HttpResponse response  = client.execute(post);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                result = EntityUtils.toByteArray(response.getEntity());  //转换byte
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            client.getConnectionManager().shutdown();
        }
        return result;
    }


    /**
     * 利用Post方法上传文件以及参数
     * @param imgs 上传的图片
     * @param targetUrl 上传的路径
     * @param str 上传的参数
     * @return 返回Json结果，发送失败时为null
     */
    public static String upload(String[] imgs, String targetUrl, String[]... str){
        if (imgs != null){
            for (String img : imgs) {
                System.out.println(img + " / ");
            }
        }
        // Each entry of str must hold a name at index 0 and a value at index 1; a shorter entry
        // makes this logging loop throw before any request is made.
        if (str != null){
            for (String[] strings : str) {
                System.out.println(strings[0] + " / " + strings[1] + " / ");
            }
        }

        HttpClient httpclient = new DefaultHttpClient();
        // HTTP/1.1 is set explicitly, and unlike the fetch methods no timeouts are configured.
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        // Starts as an empty string, so a response without a body, or one that fails to read,
        // returns "" rather than null.
        String result = "";
        HttpPost httppost = new HttpPost(targetUrl);
        File file = null;
        ContentBody[] cbFile = null;
        if (imgs != null) {
            cbFile = new ContentBody[imgs.length];
            for (int i = 0; i < imgs.length; i++) {
                // After the loop file holds the last image only, and below it serves just as a
                // non-null marker that at least one image was given.
                file = new File(imgs[i]);
                cbFile[i] = new FileBody(file, "image/jpg");
            }
        }

        MultipartEntity mpEntity = new MultipartEntity();
        ContentBody[] cbMsg = null;
        // Values become UTF-8 text parts; their names come from str[i][0] when the parts are added
        // below.
        if (str != null && str.length > 0){
            cbMsg = new ContentBody[str.length];
            for (int i = 0; i < str.length; i++) {
                try {
                    cbMsg[i] = new StringBody(str[i][1], Charset.forName("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Text fields go into the entity before the images, in the order given in str.
        for (int i = 0; cbMsg != null && i < cbMsg.length; i++)
            mpEntity.addPart(str[i][0], cbMsg[i]);
        if (file != null){
            int i = 0;
            for (ContentBody contentBody : cbFile) {
                // Images are named by position, img1, img2 and so on: the pre-increment makes the
                // first part img1.
                mpEntity.addPart("img" + ++i, contentBody);
            }
        }
        httppost.setEntity(mpEntity);

        HttpResponse response;
        try {
            // Unlike getStringResFromUrl, the status code is not checked, so any response body is
            // returned as the result.
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // With no finally block here, the client is shut down on each early return as well as
            // at the end.
            httpclient.getConnectionManager().shutdown();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            httpclient.getConnectionManager().shutdown();
            return null;
        }

        HttpEntity resEntity = response.getEntity();
        if (resEntity != null) {
            try {
                // No charset is passed, so the entity's declared charset is used, falling back to
                // ISO-8859-1 when none is declared.
                result = EntityUtils.toString(resEntity);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        httpclient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * 利用Post方式上传文件（图片或视频）
     * @param videoPath 上传视频的文件地址
     * @param imgPreview 上传图片的文件地址
     * @param targetUrl 上传路径
     * @param str 上传的参数
     * @return 返回Json结果，发送失败时为null
     */
    public static String upload(String videoPath, String imgPreview, String targetUrl, String[]... str){
        Log.i("upload info", "videoPath-----> " + videoPath + ", imgPath-----> " + imgPreview);
        if (str != null){
            for (String[] strings : str) {
                System.out.println(strings[0] + " / " + strings[1] + " / ");
            }
        }
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        String result = "";
        HttpPost httppost = new HttpPost(targetUrl);

        ContentBody cbImg = null;
        ContentBody cbVideo = null;
        // Each file is attached only when its path is non-null; the image goes under the part name
        // img and the video under video, both ahead of the text fields.
        if (imgPreview != null) {
            File file = new File(imgPreview);
            cbImg = new FileBody(file, "image/jpg");
        }
        if(videoPath != null){
            File file = new File(videoPath);
            cbVideo = new FileBody(file, "video/mp4");
        }


        MultipartEntity mpEntity = new MultipartEntity();
        if (cbImg != null)
            mpEntity.addPart("img", cbImg);
        if (cbVideo != null)
            mpEntity.addPart("video", cbVideo);

        ContentBody[] cbMsg = null;
        if (str != null && str.length > 0){
            cbMsg = new ContentBody[str.length];
            for (int i = 0; i < str.length; i++) {
                try {
                    cbMsg[i] = new StringBody(str[i][1], Charset.forName("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; cbMsg != null && i < cbMsg.length; i++)
            mpEntity.addPart(str[i][0], cbMsg[i]);
        httppost.setEntity(mpEntity);

        HttpResponse response;
        try {
            // Same contract as the image upload: null on a failed execute, "" when the body is
            // missing or unreadable.
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            httpclient.getConnectionManager().shutdown();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            httpclient.getConnectionManager().shutdown();
            return null;
        }

        HttpEntity resEntity = response.getEntity();
        if (resEntity != null) {
            try {
                result = EntityUtils.toString(resEntity);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        httpclient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Json回调造型
     */
    public interface JsonCallback{
        /**
         * Receives the map that CommonJSONParser builds from the response text.
         */
        public abstract void onSuccess(Map<String,Object> result);
        /**
         * Codes come either from the request methods (1 when offline) or from the handler
         * (CodeList.DATA_EQUAL_NULL for a null response).
         */
        public abstract void onFailure(int errorCode, String errorMsg);

    }

    /**
     * 返回字符串回调造型
     */
    public interface DataCallback{
        /**
         * Receives the body decoded as UTF-8 by getStringResFromUrl.
         */
        public abstract void onSuccess(String result);
        public abstract void onFailure(int errorCode, String errorMsg);
    }
}
