/*
 * Defines the callback contract for the HTTP layer's handlers: hooks for failure and progress, two
 * ways to obtain an OkHttp Callback (one of them taking a loading dialog and a string), an
 * optional progress Listener, and clearReference to detach them.
 */
package sellalia.http.base;

import android.app.Dialog;

import sellalia.http.listener.Listener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * 回调基类
 * @ClassName: BaseCallBack
 *
 */
public interface BaseCallBack {
    /**
     * 请求过程：主线程
     */
    void onFailure(Call call, IOException e);

    /**
     * 进度回调。原始数据回调：副线程，格式化数据回调：主线程
     * @param progress
     * @param noewByte
     * @param contentLength
     */
    void onProgress(int progress, long noewByte, long contentLength);

    Listener getListener();

    Callback getCallBack();

    Callback getCallBack(Dialog loading, String parameter);

    /**
     * 清理引用
     */
    void clearReference();
}
