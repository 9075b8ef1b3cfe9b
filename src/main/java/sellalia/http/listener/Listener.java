/*
 * Callback that receives progress for a task id, given as size reached out of max.
 */
package sellalia.http.listener;

/**
 * 类Listener.java的实现描述：回调接口
 */
public interface Listener {
    void onProgress(int taskId, long size,long max);
}
