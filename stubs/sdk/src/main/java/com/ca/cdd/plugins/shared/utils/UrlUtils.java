// Stand-in for the host platform SDK class UrlUtils: builds request URIs.
package com.ca.cdd.plugins.shared.utils;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class UrlUtils {

    public static URI buildUri(String base, String path) {
        return buildUri(base, path, null, null);
    }

    public static URI buildUri(String base, String path, String subPath) {
        return buildUri(base, path, subPath, null);
    }

    public static URI buildUri(String base, String path, Map<String, String> query) {
        return buildUri(base, path, null, query);
    }

    /**
     * Joins base, path and subPath with single slashes, encoding each path segment, and appends the
     * encoded query (spaces as %20). E.g. ("http://h/rest/api/2", "/issue", "DEMO-1/comment").
     */
    public static URI buildUri(String base, String path, String subPath, Map<String, String> query) {
        StringBuilder uri = new StringBuilder(StringUtils.stripEnd(base, "/"));
        for (String part : new String[]{path, subPath}) {
            for (String segment : StringUtils.split(StringUtils.defaultString(part), '/')) {
                uri.append('/').append(encode(segment));
            }
        }
        if (query != null && !query.isEmpty()) {
            uri.append('?').append(query.entrySet().stream()
                    .map(e -> encode(e.getKey()) + "=" + encode(e.getValue())).collect(Collectors.joining("&")));
        }
        return URI.create(uri.toString());
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
