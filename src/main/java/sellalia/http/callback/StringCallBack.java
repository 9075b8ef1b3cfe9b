/*
 * Reads a whole response body as a string and hands it, with optional progress, to hooks that a
 * subclass overrides. getCallBack lazily builds one ResultCallBack bound to this object; the
 * Dialog overload also stores a loading dialog to dismiss and a string that is passed on to
 * onSucceed. ResultCallBack reads the body on the thread that calls it, then posts a runnable
 * through HttpManager that dismisses the dialog and calls the hooks. getListener wires up
 * progress: each report fills one shared ProgressRunnable and posts it. clearReference drops these
 * objects and detaches ResultCallBack, so posted work stops reaching the subclass.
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

/**
 * 字符内容回调
 * <p>
 * 包括进度、回调执行在UI线程
 *
 * @ClassName: StringCallBack
 *
 */
public class StringCallBack implements BaseCallBack {
    private ResultCallBack mResultCallBack;
    private ProgressRunnable mProgressRunnable;
    private HttpProgressListener mHttpProgressListener;
    /**
     * Each getCallBack(Dialog, String) call overwrites both fields, and they are read only when a
     * result is delivered, so every request sharing this object sees the latest values.
     */
    private Dialog mLoading;
    private String mTimestamp;

    @Override
    public void clearReference() {
        // Without the runnable, HttpProgressListener stops posting progress even if it is still
        // called.
        if (mProgressRunnable != null)
            mProgressRunnable = null;
        if (mHttpProgressListener != null)
            mHttpProgressListener = null;
        if (mResultCallBack != null) {
            mResultCallBack.deleteReference();
            mResultCallBack = null;
        }

    }

    /**
     * <font color='red'><b>主线程</b></font>：请求成功回调。
     *
     * @param result  请求结果字符串
     */
    public void onSucceed(String result, String time) {
    }

    /**
     * Response回调。
     *
     * @param call     请求
     * @param response 响应
     */
    public void onResponse(Call call, Response response) {
    }

    /**
     * <font color='red'><b>主线程</b></font>：请求失败
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // 请重新此方法
    }

    /**
     * <font color='red'><b>原始数据回调：副线程，格式化数据回调：主线程</b></font>：进度
     */
    @Override
    public void onProgress(int progress, long noewByte, long contentLength) {
        // 请重新此方法
    }

    @Override
    public Callback getCallBack(Dialog loading, String time) {
        if (mResultCallBack == null)
            mResultCallBack = new ResultCallBack(this);
        // The ResultCallBack is shared, so these values apply to every request it serves,
        // including ones already in flight.
        mLoading = loading;
        mTimestamp = time;
        return mResultCallBack;
    }

    @Override
    public Callback getCallBack() {
        if (mResultCallBack == null)
            mResultCallBack = new ResultCallBack(this);
        return mResultCallBack;
    }


    @Override
    public Listener getListener() {
        // Progress flows only after this has been called; both objects are built once and reused.
        if (mProgressRunnable == null) {
            mProgressRunnable = new ProgressRunnable(this);
        }
        if (mHttpProgressListener == null) {
            mHttpProgressListener = new HttpProgressListener(this);
        }
        return mHttpProgressListener;
    }

    private static class HttpProgressListener implements Listener {

        private StringCallBack callBack;

        public HttpProgressListener(StringCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onProgress(final int progress, final long noewByte, final long contentLength) {
            // clearReference may have dropped the runnable while the listener still runs.
            final ProgressRunnable progressRunnable = callBack == null ? null : callBack.mProgressRunnable;
            if (progressRunnable != null) {
                progressRunnable.setData(progress,
                        noewByte, contentLength);
                // The same runnable is posted each time and reads its fields when it runs, so a
                // late run reports the newest values, not the ones it was posted with.
                HttpManager.getInstance().send(progressRunnable);
            }
        }
    }

    /**
     * Non-static, so that delivery can read the outer mLoading and mTimestamp at run time.
     */
    private class ResultCallBack implements Callback {
        private StringCallBack callBack;

        public ResultCallBack(StringCallBack callBack) {
            this.callBack = callBack;
        }

        private String mResult;

        // <font color='red'><b>应该在副线程里</b></font>
        @Override
        public void onResponse(final Call call, final Response response)
                throws IOException {
            try {
                // A read failure is reported as a failure.
                mResult = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                // The failure path runs instead, and it also dismisses the dialog.
                onFailure(call, e);
                return;
            }
            if (mResult == null) {
                mResult = "";
            }
            // Each response keeps its own result, as the same callback may serve several requests.
            final String result = mResult;
            HttpManager instance = HttpManager.getInstance();
            if (callBack != null) {
                instance.send(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoading != null && mLoading.isShowing()) {
                            mLoading.dismiss();
                        }
                        // onResponse runs before onSucceed; the body has already been read, so it
                        // cannot be read again there. clearReference may have run since this was posted.
                        if (callBack == null)
                            return;
                        callBack.onResponse(call, response);
                        callBack.onSucceed(result, mTimestamp);
                    }
                });
            }

        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            // Unlike the download callbacks, this reports a cancelled call too.
            if (callBack != null) {
                HttpManager.getInstance().send(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoading != null && mLoading.isShowing()) {
                            mLoading.dismiss();
                        }
                        if (callBack != null)
                            callBack.onFailure(call, e);
                    }
                });
            }
        }

        private void deleteReference() {
            // After this, pending runnables find callBack null and skip the subclass hooks.
            mResult = null;
            this.callBack = null;
        }
    }

    private static class ProgressRunnable implements Runnable {
        private StringCallBack mCallBack;
        private int progress;
        private long noewByte;
        private long contentLength;

        public ProgressRunnable(StringCallBack callback) {
            this.mCallBack = callback;
        }

        @Override
        public void run() {
            // mCallBack is set once in the constructor and never cleared.
            mCallBack.onProgress(progress, noewByte, contentLength);
        }

        public void setData(int progress, long noewByte, long contentLength) {
            this.progress = progress;
            this.noewByte = noewByte;
            this.contentLength = contentLength;
        }
    }
}
