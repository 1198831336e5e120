/*
 * Sends requests to a web service and hands each reply body to an IUpdateListener together with
 * the request string. The string-params constructor serves getDataforPost and getDataforGet, which
 * each run on a new thread, so the listener is called off the calling thread. The map-params
 * constructor also stores a Context for getDataforVolley, whose listener is called wherever Volley
 * delivers responses. The two static helpers stand alone: one downloads and decodes a single
 * image, the other scales a list of bitmaps and posts them as a multipart form.
 */
package com.velrivex.activity.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velrivex.activity.inter.IUpdateListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpRequestBase {

    /**
     * Prepended to mRequest by doPost and doGet only; getDataforVolley does not use it.
     */
    private static final String URL_PREFIX = "http://service.example/service.asmx";
    /** 请求失败时交给页面的回复，与服务器的错误格式相同 */
    public static final String FAILED_REPLY = "[{\"msg\":\"Err_Normal\",\"msg_word\":\"连接失败，请稍后再试！\"}]";

    private String mRequest;//调用的方法
    private String mParams;//传递过去的参数
    /**
     * Set only by the second constructor and read only by getDataforVolley, while mParams serves
     * doPost and doGet.
     */
    private Map<String, String> mMapParams;//新的传递参数
    private IUpdateListener mIUpdateListener;
    private Context mContext;

    public HttpRequestBase(String request, String params,
                           IUpdateListener updateListener) {
        mRequest = request;
        mParams = params;
        mIUpdateListener = updateListener;
    }

    public HttpRequestBase(String request, Map<String, String> params,
                           IUpdateListener updateListener,Context context) {
        mRequest = request;
        mMapParams = params;
        mIUpdateListener = updateListener;
        mContext = context;
    }

    /**
     * If doPost throws, the stack trace is printed and the listener is never called, so a page
     * waiting on it gets no reply at all.
     */
    public void getDataforPost() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    String result = doPost();
                    mIUpdateListener.update(result, mRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same thread pattern as getDataforPost, but a non-200 status reaches the listener as null
     * here, where doPost gives an empty string.
     */
    public void getDataforGet() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = doGet();
                    mIUpdateListener.update(result, mRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /********
     * Volley方式POST请求
     ********/
    public void getDataforVolley(){
        // A new queue is built on each call from mContext, which only the second constructor sets;
        // the first leaves it null.
        RequestQueue mQueue = Volley.newRequestQueue(mContext);
        // mRequest serves here as the complete URL, with no URL_PREFIX in front.
        StringRequest mPostRequest = new StringRequest(Request.Method.POST, mRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String msg){
                mIUpdateListener.update(msg, mRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 请求失败时按服务器的错误格式回调，由页面的错误分支关闭对话框并提示
                mIUpdateListener.update(FAILED_REPLY, mRequest);
            }
        }){
            // Volley form-encodes the map returned here as the POST body.
            @Override
            protected Map<String,String> getParams() throws AuthFailureError{
                return mMapParams;
            }
        };
        mQueue.add(mPostRequest);
    }
    private String doPost() throws Exception {
        // Stays empty when the status is not 200, so that path returns "" rather than null.
        String result = "";
        String urlStr = URL_PREFIX + mRequest;
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        OutputStream os = conn.getOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(os);
        // mParams is written as-is in the platform default charset, so it must already be in the
        // form the service expects.
        bos.write(mParams.getBytes());
        bos.flush();
        // Reading the status completes the exchange after the body has been flushed; any code
        // other than 200 skips reading the reply.
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] data = new byte[2048];
            int len;
            StringBuffer buffer = new StringBuffer();
            // Chunks of up to 2048 bytes are appended until read returns -1 at the end of the
            // stream.
            while ((len = bis.read(data)) != -1) {
                String str = new String(data, 0, len);
                buffer.append(str);
            }
            result = buffer.toString();
            bis.close();
        }
        conn.disconnect();
        bos.close();
        return result;
    }

    private String doGet() throws Exception {
        // The URL is plain concatenation, so any separator such as "?" must already be part of
        // mRequest or mParams.
        HttpGet httpGet = new HttpGet(URL_PREFIX + mRequest
                + mParams);
        HttpClient httpClient = new DefaultHttpClient();
        String result = null;
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000); // 超时连接时间
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);  //读取数据超时
        HttpResponse httpResponse = httpClient.execute(httpGet);
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        }
        return result;
    }

    /**
     * Returns null on a non-200 status or an IOException, while other exceptions reach the caller.
     * BitmapFactory also yields null when the stream does not decode as an image.
     */
    public static Bitmap downloadImage(URL imageURL)
            throws Exception {
        Bitmap bm = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) imageURL
                    .openConnection();
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                bm = BitmapFactory.decodeStream(is);
                is.close();
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Returns the reply decoded as GBK on status 200, otherwise null; any exception is logged and
     * also gives null.
     */
    public static String uploadManyFile(String url, List<Bitmap> list) {
        String content = null;
        try {
            HttpPost post = new HttpPost(url);
            HttpClient client = new DefaultHttpClient();

            MultipartEntity entity = new MultipartEntity();// 创建一个多媒体类
            for (int i = 0; i < list.size(); i++) {
                Bitmap bitmap = list.get(i);

                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                int timewidth = 0;
                int timeheight = 0;

                // 较短的一边缩放到400，保持宽高比
                if (width > height) {
                    timeheight = 400;
                    timewidth = (int) (400 * width / height);
                } else {
                    timewidth = 400;
                    timeheight = (int) (400 * height / width);
                }

                Bitmap bmpCompressed = Bitmap.createScaledBitmap(bitmap, timewidth, timeheight, true);


                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bmpCompressed.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bit = baos.toByteArray();
                // Part names count from file1 while file names count from temp0, so the bitmap at
                // index 2 goes out as part file3 named temp2.png.
                ByteArrayBody byteArrayBody = new ByteArrayBody(bit, "temp"
                        + i + ".png");
                entity.addPart("file" + (i + 1), byteArrayBody);
                baos.close();
            }
            post.setEntity(entity);// 设置实体
            HttpResponse response = client.execute(post);

            if (response.getStatusLine().getStatusCode() == 200) {
                content = EntityUtils.toString(response.getEntity(), "GBK");
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Json", e.toString());
            return content;
        }
    }
}
