package unnamed;

/**
 * 二级缓存取广告的回调，由调用方传入，在主线程调用
 */
public interface AdCallback {
    /**
     * @param result 取到的广告，没有时为 null
     */
    void onResult(AdResult result);
}
