/*
 * Saves an HTTP response body to a file under SDKInfo.sdkPath and reports progress and the outcome
 * through hooks that a subclass overrides. getCallBack(savePath, callback) builds one FileCallBack
 * for OkHttp. Its onResponse writes the body in saveFile on the thread that calls it, then posts
 * onResponse with a success flag through HttpManager. While the file is written, a shared
 * ProgressRunnable holds the latest progress and, once posted, re-posts itself every 250 ms until
 * it is told to stop. clearReference detaches the target, so ticks and pending posts do nothing.
 */
package sellalia.http.callback;

import android.app.Dialog;

import sellalia.http.HttpManager;
import sellalia.http.base.BaseCallBack;
import sellalia.http.listener.Listener;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 带进度回调接口
 *
 * @ClassName: DownloadCallBack
 *
 */
public class DownloadCallBack implements BaseCallBack {
    /**
     * Created on the first getCallBack(savePath, callback) and kept until clearReference, so one
     * instance serves every request that uses it.
     */
    private FileCallBack mFileCallBack;

    @Override
    public void onProgress(int progress, long noewByte, long contentLength) {
        // 请重新此方法
    }

    @Override
    public Listener getListener() {
        // Progress here comes from saveFile, not from a Listener, so asking for one throws.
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
     * Only the first call builds the FileCallBack; later calls return it unchanged, so a different
     * savePath or callback is ignored until clearReference runs.
     */
    public Callback getCallBack(String savePath, DownloadCallBack callback) {
        if (mFileCallBack == null)
            mFileCallBack = new FileCallBack(savePath, callback);
        return mFileCallBack;
    }

    @Override
    public Callback getCallBack() {
        // The no-argument form always throws; a download needs the path and the target that the
        // other overload takes.
        throw new IllegalArgumentException("要调用另外一个getCallBack()");
    }

    @Override
    public void clearReference() {
        if (mFileCallBack != null) {
            // Detaches both the FileCallBack and its ProgressRunnable from the target; clearing
            // the field then lets the next getCallBack build a fresh one.
            mFileCallBack.deleteReference();
            mFileCallBack = null;
        }
    }

    @Override
    public Callback getCallBack(Dialog loading, String timesmap) {
        // This overload yields no Callback at all; callers get null.
        return null;
    }

    public static class FileCallBack implements Callback {

        private String fileName;
        private ProgressRunnable mProgressRunnable;
        private int mProgress;
        DownloadCallBack mCallBack;

        /**
         * There is one ProgressRunnable per FileCallBack, and every download this FileCallBack
         * handles reuses it.
         */
        public FileCallBack(String fileName, DownloadCallBack callback) {
            this.mCallBack = callback;
            this.fileName = fileName;
            mProgressRunnable = new ProgressRunnable(callback);
        }

        /**
         * The posted runnable reads this field when it runs; the value is not copied at the time
         * of posting.
         */
        boolean downloadResult;

        // <font color='red'><b>应该在副线程里</b></font>
        @Override
        public final void onResponse(final Call call, final Response response) {
            ResponseBody responseBody = response.body();
            // Reset first, so that when saveFile throws, a reused FileCallBack never reports an
            // earlier download's success.
            downloadResult = false;
            try {
                saveFile(responseBody);
                downloadResult = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mCallBack != null)
                HttpManager.getInstance().send(new Runnable() {
                    @Override
                    public void run() {
                        // clearReference may have run since this was posted.
                        if (mCallBack != null)
                            mCallBack.onResponse(call, response, downloadResult);
                    }
                });
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            // A cancelled call reports nothing.
            if (call.isCanceled())
                return;
            if (mCallBack != null)
                HttpManager.getInstance().send(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null)
                            mCallBack.onFailure(call, e);
                    }
                });
        }

        private void saveFile(ResponseBody responseBody) throws IOException {
            InputStream inputStream = null;
            FileOutputStream fOutputStream = null;
            try {
                THTManager.getInstance().getSDKInfo();
                String sdkPath = SDKInfo.sdkPath;
                File fileDir = new File(sdkPath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                File file = new File(fileDir, fileName);
                long noewWriteByte = 0;
                long contentLength = 0;
                // An existing file is appended to, and its length counts both as already written
                // and as part of the total, so progress continues from there: a 400-byte file plus
                // a 600-byte body gives a total of 1000, starting at 400.
                if (file.exists()) {
                    fOutputStream = new FileOutputStream(file, true);
                    noewWriteByte += file.length();
                    contentLength = file.length();
                } else
                    fOutputStream = new FileOutputStream(file, false);
                inputStream = responseBody.byteStream();
                final byte[] buf = new byte[2048];
                contentLength += responseBody.contentLength();
                boolean firstSend = true;
                while (true) {
                    int len = inputStream.read(buf);
                    if (len == -1)
                        break;
                    noewWriteByte += len;
                    fOutputStream.write(buf, 0, len);
                    // Percentage of the total so far: after another 100 bytes in that example, 500
                    // / 1000 gives 50.
                    int nowProgress = (int) (100.0f * ((float) noewWriteByte / contentLength));
                    mProgress = nowProgress;
                    if (mCallBack != null) {
                        // Every chunk updates the shared runnable, but it is posted only once
                        // here; after that it re-posts itself, so the target sees the newest
                        // values about every 250 ms rather than one call per chunk.
                        mProgressRunnable.setData(nowProgress, noewWriteByte, contentLength, true);
                        if (firstSend) {
                            HttpManager.getInstance().send(mProgressRunnable);
                            firstSend = false;
                        }

                    }

                }

                // With repeat false, the next tick reports 100 and stops re-posting.
                mProgressRunnable.setData(100, contentLength, contentLength, false);
                fOutputStream.flush();
            } finally {
                // Runs on failure too, so the loop always stops; a final tick may then report 0 of
                // 0. The body is closed even when the file could not be opened.
                mProgressRunnable.setData(100, 0, 0, false);
                responseBody.close();
                // A failure to close is ignored, so the output stream still gets its own close
                // attempt.
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                }
                try {
                    if (fOutputStream != null)
                        fOutputStream.close();
                } catch (IOException e) {
                }
            }
        }


        private void deleteReference() {
            // The runnable stays, as the network thread still sets its data; it stops reporting.
            mProgressRunnable.mCallBack = null;
            mCallBack = null;
        }
    }

    /**
     * Holds the latest progress snapshot; the thread running saveFile writes it, and the thread
     * HttpManager runs it on reads it.
     */
    private static class ProgressRunnable implements Runnable {
        private DownloadCallBack mCallBack;
        private int progress;
        private volatile boolean repeat;
        private long noewByte, contentLength;

        public ProgressRunnable(DownloadCallBack callback) {
            this.mCallBack = callback;
        }

        @Override
        public void run() {
            // After clearReference the target is gone and the ticks stop.
            // repeat is read first: once it reads false, the last data is set and this tick reports it.
            if (mCallBack == null)
                return;
            boolean again = repeat;
            mCallBack.onProgress(progress, noewByte, contentLength);
            // Re-posts itself after 250 ms while more data is expected.
            if (again)
                HttpManager.getInstance().sendDelayed(this, 250);
        }

        /**
         * A repeat of true keeps the ticks going; false makes the next tick the last.
         */
        public void setData(int progress, long noewByte, long contentLength,
                            boolean repeat) {
            this.progress = progress;
            this.noewByte = noewByte;
            this.contentLength = contentLength;
            this.repeat = repeat; // written last, so a tick that reads it sees the data above
        }
    }

}
