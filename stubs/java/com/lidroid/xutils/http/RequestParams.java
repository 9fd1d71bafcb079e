// Stand-in for xUtils 2 (no registry serves it): the body of a request; files go as multipart parts.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }

    public HttpEntity getEntity() {
        if (fileParams.isEmpty()) {
            return null;
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            builder.addBinaryBody(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
