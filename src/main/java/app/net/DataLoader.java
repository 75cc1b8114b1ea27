package app.net;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * 用于从给定的URL中加载数据的接口
 */
public interface DataLoader {
    /**
     * 伴生对象
     */
    final class HttpStatus {
        /**
         * 伴生对象instance
         */
        public static final HttpStatus instance = new HttpStatus();

        /**
         * 根据响应码返回是否请求成功
         * @param code 响应码
         * @return 请求是否成功
         */
        public final boolean isSuccess(int code) {
            // The range is 200 to 299 inclusive: 204 passes, while 199, 300 and 304 fail.
            return code >= 200 && code < 300;  // 200-299为成功响应
        }
    }

    /**
     * 从给定的URL加载数据。
     *
     * @param url              给定的URL
     * @param priceCeiling 加载所用的参数
     * @return 加载结果
     */
    @NotNull
    AdFormatResolver loadData(@NotNull URL url, @NotNull PriceCeilingBannerRuntime priceCeiling);

    /**
     * 伴生对象实例
     */
    HttpStatus status = HttpStatus.instance;

    /**
     * 委托给伴生对象中的isSuccess，使其能像静态方法一样被调用。
     * @param code 响应码
     * @return 请求是否成功
     */
    static boolean isSuccess(int code) {
        // Callers can write DataLoader.isSuccess(code) without going through the status field.
        return DataLoader.status.isSuccess(code);
    }
}
