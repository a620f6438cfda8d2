// Stand-in for the host platform SDK class PluginEndpointApiParameters: connection settings for one HTTP call.
package com.ca.cdd.plugins.shared.common;

public class PluginEndpointApiParameters {
    private String url;
    private String username;
    private String password;
    private String token;
    private String trustAnySSL;
    private String useProxy;
    private String proxyUrl;
    private String proxyUsername;
    private String proxyPassword;
    /** Seconds. */
    private int connectionTimeout;
    private int readTimeout;
    /** The full URL the next executeGet/executePost calls. */
    private String targetUrl;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getTrustAnySSL() { return trustAnySSL; }
    public void setTrustAnySSL(String trustAnySSL) { this.trustAnySSL = trustAnySSL; }
    public String getUseProxy() { return useProxy; }
    public void setUseProxy(String useProxy) { this.useProxy = useProxy; }
    public String getProxyUrl() { return proxyUrl; }
    public void setProxyUrl(String proxyUrl) { this.proxyUrl = proxyUrl; }
    public String getProxyUsername() { return proxyUsername; }
    public void setProxyUsername(String proxyUsername) { this.proxyUsername = proxyUsername; }
    public String getProxyPassword() { return proxyPassword; }
    public void setProxyPassword(String proxyPassword) { this.proxyPassword = proxyPassword; }
    public int getConnectionTimeout() { return connectionTimeout; }
    public void setConnectionTimeout(int connectionTimeout) { this.connectionTimeout = connectionTimeout; }
    public int getReadTimeout() { return readTimeout; }
    public void setReadTimeout(int readTimeout) { this.readTimeout = readTimeout; }
    public String getTargetUrl() { return targetUrl; }
    public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
}
