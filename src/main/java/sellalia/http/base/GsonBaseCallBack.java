package sellalia.http.base;

/**
 * 回调基类，负责解析数据为实体类
 *
 * @ClassName: GsonBaseCallBack
 *
 */
public interface GsonBaseCallBack<T> extends BaseCallBack {
    /**
     * Class the response body is parsed into before onSucceed receives it.
     */
    Class<T> getModelClass();

    /**
     * 请求成功：主线程
     *
     * @param model
     */
    void onSucceed(T model);
}
