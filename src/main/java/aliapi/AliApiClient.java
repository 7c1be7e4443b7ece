/*
 * Keeps one shared API gateway HTTP client, created eagerly when the class loads.
 */
package aliapi;

import com.alibaba.cloudapi.sdk.client.ApacheHttpClient;

/**
 * 阿里云 API 网关客户端（单例）
 */
public class AliApiClient extends ApacheHttpClient {
    private static final AliApiClient instance = new AliApiClient();

    public static AliApiClient getInstance() {
        return instance;
    }
}
