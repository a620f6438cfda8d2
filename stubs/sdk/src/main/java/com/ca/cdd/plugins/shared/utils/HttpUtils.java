// Stand-in for the host platform SDK class HttpUtils: one static Apache HttpClient 4 client, opened and closed around each call.
package com.ca.cdd.plugins.shared.utils;

import com.ca.cdd.plugins.shared.common.PluginEndpointApiParameters;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/** Not thread-safe by itself: the callers are synchronized around init / execute / close. */
public class HttpUtils {
    private static CloseableHttpClient httpClient;

    public static void initHttpClient(PluginEndpointApiParameters p) {
        RequestConfig.Builder config = RequestConfig.custom()
                .setConnectTimeout(p.getConnectionTimeout() * 1000).setSocketTimeout(p.getReadTimeout() * 1000);
        HttpClientBuilder builder = HttpClientBuilder.create();
        if ("true".equalsIgnoreCase(p.getTrustAnySSL())) {
            try {
                builder.setSSLSocketFactory(new SSLConnectionSocketFactory(
                        SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build(), NoopHostnameVerifier.INSTANCE));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        if ("true".equalsIgnoreCase(p.getUseProxy()) && p.getProxyUrl() != null && !p.getProxyUrl().isBlank()) {
            HttpHost proxy = HttpHost.create(p.getProxyUrl());
            config.setProxy(proxy);
            if (p.getProxyUsername() != null && !p.getProxyUsername().isBlank()) {
                BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                credentials.setCredentials(new AuthScope(proxy), new UsernamePasswordCredentials(p.getProxyUsername(), p.getProxyPassword()));
                builder.setDefaultCredentialsProvider(credentials);
            }
        }
        httpClient = builder.setDefaultRequestConfig(config.build()).build();
    }

    public static CloseableHttpResponse executeGet(PluginEndpointApiParameters p, Map<String, String> headers) throws IOException {
        return execute(new HttpGet(p.getTargetUrl()), headers);
    }

    public static CloseableHttpResponse executePost(PluginEndpointApiParameters p, Map<String, String> headers, String body)
            throws IOException {
        HttpPost post = new HttpPost(p.getTargetUrl());
        post.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        return execute(post, headers);
    }

    /** A status other than 2xx closes the response and throws "HTTP <status>: <body>". */
    private static CloseableHttpResponse execute(HttpRequestBase request, Map<String, String> headers) throws IOException {
        headers.forEach(request::setHeader);
        CloseableHttpResponse response = httpClient.execute(request);
        int status = response.getStatusLine().getStatusCode();
        if (status / 100 != 2) {
            try (response) {
                throw new IOException("HTTP " + status + ": " + readResponse(response));
            }
        }
        return response;
    }

    /** The body as text; "" when there is none. */
    public static String readResponse(CloseableHttpResponse response) {
        try {
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String getEncodedCredentials(String username, String password) {
        return Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static void closeHttpClient() {
        try {
            if (httpClient != null) {
                httpClient.close();
            }
        } catch (IOException ignored) {
            // nothing left to release
        } finally {
            httpClient = null;
        }
    }
}
