// Stand-in for xUtils 2 (no registry serves it): sends a request through Apache HttpClient on a
// background thread, reports upload progress, then success or failure, on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int timeout;
    private CookieStore cookieStore;

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public void configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        // The request is always built as an HttpPost and the method argument is ignored, whereas
        // xUtils sends the method it is given.
        final HttpPost request = new HttpPost(url);
        HttpEntity entity = params == null ? null : params.getEntity();
        if (entity != null) {
            request.setEntity(new ProgressEntity(entity, callBack));
        }
        final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout).setSocketTimeout(timeout).build();
        final CookieStore store = cookieStore;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // plain http only: Android's own org.apache.http.conn.ssl classes hide HttpClient's
                BasicHttpClientConnectionManager manager = new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
                try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(manager)
                        .setDefaultRequestConfig(config).setDefaultCookieStore(store).build();
                     CloseableHttpResponse response = client.execute(request)) {
                    int code = response.getStatusLine().getStatusCode();
                    String body = response.getEntity() == null ? null
                            : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (code < 300) {
                        @SuppressWarnings("unchecked")
                        final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                    } else {
                        failure(callBack, new HttpException(code + " " + response.getStatusLine().getReasonPhrase()));
                    }
                } catch (Exception e) {
                    failure(callBack, new HttpException(e));
                }
            }
        });
    }

    private void failure(final RequestCallBack<?> callBack, final HttpException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    /** Counts the bytes written out and reports them as upload progress. */
    private class ProgressEntity extends HttpEntityWrapper {

        private final RequestCallBack<?> callBack;

        ProgressEntity(HttpEntity entity, RequestCallBack<?> callBack) {
            super(entity);
            this.callBack = callBack;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            final long total = getContentLength();
            wrappedEntity.writeTo(new FilterOutputStream(out) {
                private long current;
                private long reported = -1;

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    progress(1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    progress(len);
                }

                private void progress(int len) {
                    current += len;
                    // at most about a hundred reports per upload
                    if (current == total || total <= 0 || (current - reported) * 100 >= total) {
                        reported = current;
                        final long now = current;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, now, true);
                            }
                        });
                    }
                }
            });
        }
    }
}
