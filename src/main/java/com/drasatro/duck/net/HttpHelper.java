package com.drasatro.duck.net;

import android.text.TextUtils;

import com.drasatro.developer.DeveloperManager;
import com.drasatro.developer.util.SPUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description: 构建 ApiService / ApiService2 的 Retrofit 服务
 * <p>
 * The base URL is a setting: the domain picked in the developer panel (stored under
 * {@link #SP_DOMAIN}), else the system property {@link #PROPERTY_DOMAIN} (the backend stand-in
 * sets it when it starts), else {@link #DEFAULT_DOMAIN} on loopback. A service is built again
 * when the domain changes, so callers that ask on every call see a new domain at once.
 */
public class HttpHelper {

    /** Key of the picked domain in the developer panel's preferences. */
    public static final String SP_DOMAIN = "developer_domain";
    /** System property read when no domain was picked. */
    public static final String PROPERTY_DOMAIN = "duck.api.url";
    public static final String DEFAULT_DOMAIN = "http://127.0.0.1:8080/api/";

    private static final long TIMEOUT_SECONDS = 30;

    /** Built Retrofit instances by mode and base URL. */
    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();

    private HttpHelper() {
    }

    /**
     * 加密服务：请求体加密、响应解密（DataEncryptInterceptor）
     */
    public static <T> T getService(Class<T> service) {
        return getService(service, true);
    }

    /**
     * @param encrypt false for a plain service (the third-party calls, which pass their own full
     *                URL and read plain JSON)
     */
    public static <T> T getService(Class<T> service, boolean encrypt) {
        return retrofit(encrypt ? Mode.ENCRYPT : Mode.PLAIN).create(service);
    }

    /**
     * 验签服务：请求体由 VerUtil 加密（SignDataEncryptInterceptor），响应由 AES 解密
     */
    public static <T> T getSignService(Class<T> service) {
        return retrofit(Mode.SIGN).create(service);
    }

    /**
     * Stores the domain picked in the developer panel; an empty one goes back to the default.
     */
    public static void setDomain(String domain) {
        SPUtils.put(DeveloperManager.getInstance().getContext(), SP_DOMAIN, domain == null ? "" : domain);
    }

    public static String getDomain() {
        String domain = "";
        if (DeveloperManager.getInstance().getContext() != null) {
            domain = (String) SPUtils.get(DeveloperManager.getInstance().getContext(), SP_DOMAIN, "");
        }
        if (TextUtils.isEmpty(domain)) {
            domain = System.getProperty(PROPERTY_DOMAIN, DEFAULT_DOMAIN);
        }
        // Retrofit wants a base URL that ends in "/".
        return domain.endsWith("/") ? domain : domain + "/";
    }

    private enum Mode {ENCRYPT, SIGN, PLAIN}

    private static synchronized Retrofit retrofit(Mode mode) {
        String baseUrl = getDomain();
        String key = mode + " " + baseUrl;
        Retrofit retrofit = RETROFITS.get(key);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client(mode))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            RETROFITS.put(key, retrofit);
        }
        return retrofit;
    }

    private static OkHttpClient client(Mode mode) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                // Outermost, so the log shows the plain request and the decrypted reply.
                .addInterceptor(new LogInterceptor());
        if (mode == Mode.ENCRYPT) {
            builder.addInterceptor(new DataEncryptInterceptor());
        } else if (mode == Mode.SIGN) {
            builder.addInterceptor(new SignDataEncryptInterceptor());
        }
        return builder.build();
    }
}
