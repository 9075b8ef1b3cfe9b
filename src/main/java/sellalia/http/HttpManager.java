/*
 * Keeps one shared OkHttpClient behind a lazily created singleton and turns calls into enqueued
 * OkHttp requests: plain GET, form POST, JSON POST with SDK headers and an optional MD5 sign,
 * multipart upload wrapped for progress, full and ranged downloads, and a size probe. The client
 * is built once with fixed timeouts and, if a bundled certificate could be read, a custom SSL
 * socket factory. Whichever getInstance runs first fixes that setup; later isHttps arguments are
 * ignored. The callback objects passed in supply the OkHttp Callback each request is enqueued
 * with, and the main-thread Handler lets callers post work to the UI thread.
 */
package sellalia.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import sellalia.http.base.BaseCallBack;
import sellalia.http.callback.DownloadCallBack;
import sellalia.http.callback.DownloadSizeCallBack;
import sellalia.http.https.SSLSocketClient;
import sellalia.http.request.UploaRequestBody;
import sellalia.http.util.ParamsBuilder;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.model.HeaderModel;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTMD5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 网络请求基础类<br>
 * <p></p>
 */

public final class HttpManager {
    /**
     * Created once under the class lock by either getInstance overload; volatile so the
     * double-checked null test sees a fully built object.
     */
    private static volatile HttpManager mInstance;
    /**
     * Static but assigned in the constructor, so it is only set once the singleton exists; every
     * request method goes through getClient() to reach it.
     */
    private static volatile OkHttpClient mClient;
    private Handler mHandler;

    /**
     * Applied to both read and write timeouts; connect uses a shorter fixed 30 seconds.
     */
    public final static long httpTime = 70;//超时时间 单位秒

    /**
     * A null stream leaves the platform's default SSL setup in place; a non-null one is handed to
     * SSLSocketClient while the stream is still open.
     */
    private HttpManager(InputStream certificates) {
        OkHttpClient.Builder mClientBuilder = new OkHttpClient().newBuilder();
        mClientBuilder.connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(httpTime, TimeUnit.SECONDS)
                .readTimeout(httpTime, TimeUnit.SECONDS);

        if (certificates != null) {
            mClientBuilder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(certificates));
        }
        mClient = mClientBuilder.build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    //请求回调方法中是否添加listener
    public final static boolean LISTENER = true;
    public final static boolean NOT_LISTENER = false;

    /**
     * 获取OKHttpClient的实例
     */
    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * Context is only dereferenced when isHttps is true and no instance exists yet, so later calls
     * may pass null context.
     */
    public static HttpManager getInstance(boolean isHttps, Context context) {
        if (mInstance == null) {
            synchronized (HttpManager.class) {
                if (mInstance == null) {
                    if (isHttps) {
                        InputStream is = null;
                        try {
                            is = context.getApplicationContext().getAssets().open("ht.crt");
                        } catch (IOException e) {
                            e.printStackTrace();
                            HTLog.e("获取 ht.crt异常");
                        }

                        // If the asset could not be opened the client is still built, just without
                        // the custom socket factory, so callers get an instance either way.
                        if (is != null) {
                            mInstance = new HttpManager(is);
                            HTLog.e("拿到证书");
                            // Closed only after the constructor returns, so the stream is open for
                            // the whole of getSSLSocketFactory.
                            try {
                                is.close();
                            } catch (IOException e) {
                                HTLog.e("证书InputStream关闭异常");
                                e.printStackTrace();
                            }
                        } else {
                            mInstance = new HttpManager(null);
                            HTLog.e("没拿到证书");
                        }
                    } else {
                        mInstance = new HttpManager(null);
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds the default client with no certificate if nothing exists yet; if the HTTPS overload
     * ran first, its client is returned unchanged.
     */
    public static HttpManager getInstance() {
        if (mInstance == null) {
            synchronized (HttpManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpManager(null);
                }
            }
        }
        return mInstance;
    }

    /**
     * 切换线程，用于UI更新
     *
     * @param runnable
     */
    public boolean send(Runnable runnable) {
        // Returns Handler.post's result, so false means the runnable was not queued on the main
        // looper.
        return mHandler.post(runnable);
    }

    /**
     * 延迟切换线程，用于UI更新
     *
     * @param runnable
     * @param delayMillis
     */
    public boolean sendDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 取消请求
     * </p>
     */
    public void cancel(Object tag) {
        // Both queued and running calls must be scanned, since a call moves from one list to the
        // other once a dispatcher slot frees. tag must be non-null because equals is called on it;
        // requests built without a tag (as in post) have a null tag and never match.
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * 添加请求头信息
     */
    public void appendHeaders(Request.Builder builder, Map<String, String> headers) {
        Headers.Builder headerBuilder = new Headers.Builder();
        // With a null or empty map the builder is left untouched; otherwise builder.headers
        // replaces every header already set on it, not just adds.
        if (headers == null || headers.isEmpty()) return;
        for (String key : headers.keySet()) {
            headerBuilder.add(key, headers.get(key));
        }
        builder.headers(headerBuilder.build());
    }

    /**
     * 获取表单参数
     *
     * @return
     */
    public static FormBody.Builder getFormBuilder() {
        return new FormBody.Builder();
    }

    /**
     * 上传附件文件参数
     * <br>
     * 也可删除附件
     *
     * @return
     */
    public static ParamsBuilder<ParamsBuilder.FileParams> getFileParamsBuilder() {
        return new ParamsBuilder<>();
    }

    /**
     * get请求
     * </p>
     */
    public Call baseGet(String url, Object tag, BaseCallBack baseCallBack) {
        // The tag is what cancel(tag) later matches against.
        Request request = new Request.Builder().tag(tag).url(url).build();
        Call call = getClient().newCall(request);
        call.enqueue(baseCallBack.getCallBack());
        return call;
    }

    /**
     * post请求
     * </p>
     */
    public Call post(String url, boolean isNeedEncry, Dialog dialog, HashMap<String, Object> params, BaseCallBack baseCallBack) {
        // The dialog is shown before the body is built and is dismissed here on every failure
        // path; on success it is handed to the callback along with the timestamp.
        if (dialog != null) {
            dialog.show();
        }
        String json;
        // Every value is stored as its string form and null values become empty strings, so the
        // JSON holds only strings: {amount=5, note=null} gives {"amount":"5","note":""}. Key order
        // follows the HashMap, but the sign below is computed over this exact string, so body and
        // sign stay consistent.
        if (params != null) {
            try {
                JSONObject json_data = new JSONObject();
                Set<HashMap.Entry<String, Object>> entrySet = params.entrySet();
                Iterator<HashMap.Entry<String, Object>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    HashMap.Entry<String, Object> next = iterator.next();
                    String s = next.getValue() == null ? null : next.getValue().toString();
                    if (s == null) {
                        json_data.put(next.getKey(), "");
                    } else {
                        json_data.put(next.getKey(), next.getValue().toString());
                    }
                }
                json = json_data.toString();

            } catch (JSONException e) {
                e.printStackTrace();
                HTLog.e("请求参数生成异常: " + e.toString());
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Returning null instead of a Call means callers must handle a missing Call when
                // building the JSON fails.
                return null;
            }
        } else {
            // 不需要业务参数
            json = "{}";
        }
        Call call = null;
        // Guards against an empty body string before anything is sent; the dialog is dismissed and
        // null is returned.
        if (TextUtils.isEmpty(json)) {
            HTLog.e("请求参数生成异常");
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Request.Builder mRequest = new Request.Builder();
            // 添加公共header
            String timestamp;
            if (isNeedEncry) {
                // The returned SDKInfo is not used; only the static SDKInfo.signKey is read
                // afterwards.
                THTManager.getInstance().getSDKInfo();
                String signKey = SDKInfo.signKey;
                // The sign is md5 of (json + signKey) after trimming, e.g. for body {"a":"1"} the
                // digest covers {"a":"1"} immediately followed by the key text, with no separator.
                String preSign = json.concat(signKey);
                String sign = HTMD5Util.md5(preSign.trim());
                // Both branches return the timestamp put into the headers, so the callback
                // receives the same value the server saw.
                timestamp = addHeader(mRequest, sign);
            } else {
                timestamp = addHeader(mRequest);
            }
            // FORCE_NETWORK bypasses any response cache, so each POST reaches the server.
            mRequest
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .url(url)
                    .post(body);
            Request request = mRequest.build();
            call = getClient().newCall(request);
            call.enqueue(baseCallBack.getCallBack(dialog, timestamp));
        }
        return call;
    }

    /**
     * Builds the body the same way as post, with the same null-to-empty-string rule, but sends no
     * SDK headers and no sign, and shows no dialog.
     */
    public Call ysdkPayCallback(String url, HashMap<String, Object> params, BaseCallBack baseCallBack) {
        String json;
        if (params != null) {
            try {
                JSONObject json_data = new JSONObject();
                Set<HashMap.Entry<String, Object>> entrySet = params.entrySet();
                Iterator<HashMap.Entry<String, Object>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    HashMap.Entry<String, Object> next = iterator.next();
                    String s = next.getValue() == null ? null : next.getValue().toString();
                    if (s == null) {
                        json_data.put(next.getKey(), "");
                    } else {
                        json_data.put(next.getKey(), next.getValue().toString());
                    }
                }
                json = json_data.toString();

            } catch (JSONException e) {
                e.printStackTrace();
                HTLog.e("请求参数生成异常: " + e.toString());
                return null;
            }
        } else {
            // 不需要业务参数
            json = "{}";
        }

        Call call = null;
        if (TextUtils.isEmpty(json)) {
            HTLog.e("请求参数生成异常");
        } else {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Request.Builder mRequest = new Request.Builder();
            mRequest.cacheControl(CacheControl.FORCE_NETWORK).url(url).post(body);
            Request request = mRequest.build();
            call = getClient().newCall(request);
            // With no header timestamp here, the callback is given the current clock time in
            // milliseconds instead.
            call.enqueue(baseCallBack.getCallBack(null, String.valueOf(System.currentTimeMillis())));
        }
        return call;
    }

    /**
     * Header values come from THTManager's HeaderModel at call time, and the timestamp comes from
     * that model, not from the clock; this variant always sends an empty sign header.
     */
    public String addHeader(Request.Builder mRequest) {
        HeaderModel header = THTManager.getInstance().getHeader();
        String timeStamp = String.valueOf(header.timestamp);
        // addHeader appends rather than replaces, so using the same builder twice would send each
        // name twice.
        mRequest.addHeader("token-value", header.token);
        mRequest.addHeader("version-code", header.versionCode);
        mRequest.addHeader("client-type", header.clientType);
        mRequest.addHeader("timestamp", timeStamp);
        mRequest.addHeader("client-id", header.imei);
        mRequest.addHeader("game-id", header.gameId);
        mRequest.addHeader("channel-id", header.channelID);
        mRequest.addHeader("pack-name", header.packName);
        mRequest.addHeader("app-id", header.htAppid);
        mRequest.addHeader("sign", "");
        return timeStamp;
    }

    /**
     * Same header set as the unsigned variant, differing only in the value placed in the sign
     * header.
     */
    public String addHeader(Request.Builder mRequest, String sign) {
        HeaderModel header = THTManager.getInstance().getHeader();
        String timeStamp = String.valueOf(header.timestamp);
        mRequest.addHeader("token-value", header.token);
        mRequest.addHeader("version-code", header.versionCode);
        mRequest.addHeader("client-type", header.clientType);
        mRequest.addHeader("timestamp", timeStamp);
        mRequest.addHeader("client-id", header.imei);
        mRequest.addHeader("game-id", header.gameId);
        mRequest.addHeader("channel-id", header.channelID);
        mRequest.addHeader("pack-name", header.packName);
        mRequest.addHeader("app-id", header.htAppid);
        mRequest.addHeader("sign", sign);
        return timeStamp;
    }


    /**
     * post请求
     * </p>
     */
    public Call basePost(String url, Object tag, FormBody.Builder formBody, BaseCallBack baseCallBack) {
        // The form body is built at this point, so fields added to formBody afterwards are not
        // sent.
        Request request = new Request.Builder().tag(tag)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(url).post(formBody.build()).build();
        Call call = getClient().newCall(request);
        call.enqueue(baseCallBack.getCallBack());
        return call;
    }

    /**
     * 下载文件
     * </p>
     */
    public Call baseDownload(String url, Object tag, String destFileDir, DownloadCallBack dcbCallBack) {
        // The request is tagged with its URL, so cancel(url) reaches downloads started here.
        Request request = new Request.Builder().tag(url).cacheControl(CacheControl.FORCE_NETWORK)
                .url(url)
                .build();
        Call call = getClient().newCall(request);
        // The DownloadCallBack is passed back into its own getCallBack together with the target
        // directory, which the returned Callback uses when writing the file.
        call.enqueue(dcbCallBack.getCallBack(destFileDir, dcbCallBack));
        return call;
    }

    /**
     * 上传附件/其他文件
     * </p>
     */
    public Call baseUploa(String url, Object tag, ParamsBuilder<ParamsBuilder.FileParams> builder, boolean listener, BaseCallBack baseCallback) {
        MultipartBody.Builder multipartBodyBuider = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        int i;
        // Each entry becomes one form part: a file part when getFile() is non-null, otherwise a
        // plain key/value field.
        int lengh = builder.size();
        for (i = 0; i < lengh; i++) {
            ParamsBuilder.FileParams fileParams = builder.get(i);
            File file = fileParams.getFile();
            if (file != null) {
                // The part is labelled by the file's name; PNG only when nothing better is known.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipartBodyBuider.addFormDataPart(fileParams.getKey(), file.getName(),
                        RequestBody.create(type == null ? MEDIA_TYPE_PNG : MediaType.parse(type), file));
            } else {//只添加参数,没有上传文件
                multipartBodyBuider.addFormDataPart(fileParams.getKey(), fileParams.getValue());
            }
        }
        //进度回调接口
        UploaRequestBody countingRequestBody;
        // With listener false, UploaRequestBody is given a null listener, so no upload progress is
        // reported.
        if (listener) {
            countingRequestBody = new UploaRequestBody(multipartBodyBuider.build(), baseCallback.getListener());
        } else {
            countingRequestBody = new UploaRequestBody(multipartBodyBuider.build(), null);
        }
        //创建Request
        Request request = new Request.Builder().tag(tag).cacheControl(CacheControl.FORCE_NETWORK).url(url).post(countingRequestBody).build();
        Call call = getClient().newCall(request);
        call.enqueue(baseCallback.getCallBack());//执行请求
        return call;
    }

    /**
     * 获取下载的文件大小（用于断点续传）
     *
     * @param url      下载的URL
     * @param callback 回调监听
     */
    public void getDownloadContentLength(String url, DownloadSizeCallBack callback) {
        // A plain GET with no Range header and no FORCE_NETWORK, so a cached response can answer
        // it.
        Request.Builder builder = new Request.Builder()
                .url(url);
        Request request = builder.build();
        getClient().newCall(request).enqueue(callback.getCallBack(url, callback));
    }

    /**
     * 下载文件，使用续传
     *
     * @param url           资源路径
     * @param destFileDir   目标文件
     * @param startLocation 开始位置 0或者文件长度
     * @param callback      下载回调
     */
    public Call continueDownload(String url, String destFileDir, String startLocation, DownloadCallBack callback) {
        Request.Builder builder = new Request.Builder()
                .url(url);
        // With startLocation "1024" the header is "bytes=1024-", asking for everything from byte
        // 1024 to the end; null or empty requests the whole file.
        if (startLocation != null && startLocation.length() > 0) {
            builder.addHeader("Range", "bytes=" + startLocation + "-");
        }
        Request request = builder.build();
        Call call = getClient().newCall(request);
        call.enqueue(callback.getCallBack(destFileDir, callback));
        return call;
    }

    /**
     * Cookies from the client's cookie jar for this URL overwrite any Cookie header the request
     * already carried; with no cookies the rebuilt request equals the original.
     */
    private Request networkRequest(Request request) throws IOException {
        Request.Builder result = request.newBuilder();
        List<Cookie> cookies = getClient().cookieJar().loadForRequest(request.url());
        if (!cookies.isEmpty()) {
            result.header("Cookie", cookieHeader(cookies));
        }
        return result.build();
    }

    /**
     * Returns a 'Cookie' HTTP request header with all cookies, like
     * {@code a=b; c=d}.
     */
    private String cookieHeader(List<Cookie> cookies) {
        // An empty list yields an empty string; networkRequest only calls this with a non-empty
        // list.
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieHeader.append("; ");
            }
            Cookie cookie = cookies.get(i);
            cookieHeader.append(cookie.name()).append('=').append(cookie.value());
        }
        return cookieHeader.toString();
    }

    public void receiveHeaders(Request request, Headers headers) throws IOException {
        // When the client uses NO_COOKIES there is nowhere to store cookies, so parsing is
        // skipped.
        if (getClient().cookieJar() == CookieJar.NO_COOKIES) return;
        // Set-Cookie headers are parsed against the request URL, which supplies default domain and
        // path; with none present, nothing is saved.
        List<Cookie> cookies = Cookie.parseAll(request.url(), headers);
        if (cookies.isEmpty()) return;
        getClient().cookieJar().saveFromResponse(
                request.url(), cookies);
    }
}
