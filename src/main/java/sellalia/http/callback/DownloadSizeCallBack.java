/*
 * Finds the size of a download without fetching its body. getCallBack(url, callback) lazily builds
 * one FileCallBack. When the headers arrive, its onResponse posts the body's content length to
 * onContentLength with got set to true, then cancels the call and closes the response. A genuine
 * failure posts onContentLength(0, false) and then onFailure; a cancelled call reports nothing.
 */
package sellalia.http.callback;

import android.app.Dialog;

import sellalia.http.HttpManager;
import sellalia.http.base.BaseCallBack;
import sellalia.http.listener.Listener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 带进度回调接口
 *
 * @ClassName: DownloadSizeCallBack
 *
 */
public class DownloadSizeCallBack implements BaseCallBack {
    private FileCallBack mFileCallBack;

    @Override
    public void onProgress(int progress, long noewByte, long contentLength) {
        // 请重新此方法
    }

    @Override
    public Listener getListener() {
        // A size query has no Listener, so this always throws.
        throw new IllegalArgumentException("没有Listener()");
    }

    /**
     * Response回调。
     *
     * @param call           请求
     * @param response       响应
     * @param downloadResult 是否写文件成功
     */
    public void onResponse(Call call, Response response, boolean downloadResult) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // 请重新此方法
    }


    /**
     * <font color='red'><b>主线程</b></font>：返回下载文件的「全部」大小
     *
     * @param contentLength
     */
    public void onContentLength(long contentLength, boolean got) {
    }

    public Callback getCallBack(String url, DownloadSizeCallBack callback) {
        // Only the first call builds the FileCallBack; later calls return it and ignore the new
        // arguments.
        if (mFileCallBack == null)
            mFileCallBack = new FileCallBack(url, callback);
        return mFileCallBack;
    }

    @Override
    public Callback getCallBack() {
        throw new IllegalArgumentException("要调用另外一个getCallBack()");
    }

    @Override
    public void clearReference() {
        if (mFileCallBack != null) {
            // Only this reference is dropped; the FileCallBack keeps its mCallBack, so work
            // already posted still reaches the subclass.
            mFileCallBack = null;
        }
    }

    @Override
    public Callback getCallBack(Dialog loading, String timesmap) {
        return null;
    }

    public static class FileCallBack implements Callback {
        DownloadSizeCallBack mCallBack;

        public FileCallBack(String url, DownloadSizeCallBack callback) {
            this.mCallBack = callback;
        }


        // <font color='red'><b>应该在副线程里</b></font>
        @Override
        public final void onResponse(final Call call, final Response response) {
            final ResponseBody responseBody = response.body();
            if (mCallBack != null) {
                HttpManager.getInstance().send(new Runnable() {
                    @Override
                    public void run() {
                        // OkHttp gives -1 here when the server sent no length, so got can be true
                        // while the length is -1.
                        mCallBack.onContentLength(responseBody.contentLength(), true);
                    }
                });
            }
            // Cancelling once the headers are in stops the body download; the cancel then makes
            // onFailure return early. Closing the response releases its connection.
            call.cancel();
            response.close();
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            // This also covers the cancel made in onResponse, so a successful size query never
            // reports a failure as well.
            if (call.isCanceled())
                return;
            if (mCallBack != null) {
                HttpManager.getInstance().send(new Runnable() {
                    @Override
                    public void run() {
                        // The size hook runs first, with 0 and got set to false, and then the
                        // failure hook runs.
                        mCallBack.onContentLength(0, false);
                        mCallBack.onFailure(call, e);
                    }
                });
            }
        }
    }

}
