package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

/** PublishActivity's photo upload rests on this: a multipart file POST with progress, then the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {

    static class Recorder extends RequestCallBack<String> {
        boolean started, done, offMain;
        long total, current;
        int loadings;
        String result, failure;

        @Override public void onStart() { started = true; }

        @Override public void onLoading(long total, long current, boolean isUploading) {
            offMain |= Looper.myLooper() != Looper.getMainLooper() || !isUploading;
            this.total = total;
            this.current = current;
            loadings++;
        }

        @Override public void onSuccess(ResponseInfo<String> info) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            result = info.result;
            done = true;
        }

        @Override public void onFailure(HttpException error, String msg) {
            failure = msg;
            done = true;
        }
    }

    private static void await(Recorder r) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!r.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void uploadsFileWithProgressThenReportsSuccessOrFailure() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final String[] cookie = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.3", 0), 0);
        server.createContext("/upload", exchange -> {
            cookie[0] = exchange.getRequestHeaders().getFirst("Cookie");
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) received.write(buf, 0, n);
            }
            byte[] body = "{\"data\":{\"dataList\":{\"img_id\":\"7\"}}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.3:" + server.getAddress().getPort() + "/upload";
        try {
            File file = File.createTempFile("photo", ".JPEG");
            byte[] photo = new byte[300 * 1024];
            Arrays.fill(photo, (byte) 'x');
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo);
            }
            PreferencesCookieStore store = new PreferencesCookieStore(RuntimeEnvironment.getApplication());
            BasicClientCookie sid = new BasicClientCookie("sid", "abc");
            sid.setDomain("127.0.0.3");
            sid.setPath("/");
            store.addCookie(sid);
            HttpUtils http = new HttpUtils(5000);
            http.configCookieStore(store);
            RequestParams params = new RequestParams();
            params.addBodyParameter("file", file);

            Recorder ok = new Recorder();
            http.send(HttpRequest.HttpMethod.POST, url + "?uid=1", params, ok);
            await(ok);
            assertTrue(ok.started);
            assertEquals("{\"data\":{\"dataList\":{\"img_id\":\"7\"}}}", ok.result);
            assertTrue(ok.loadings > 2 && !ok.offMain);
            assertTrue(ok.total > photo.length);
            assertEquals(ok.total, ok.current);
            assertEquals(ok.total, received.size());
            assertTrue(received.toString("ISO-8859-1").contains("filename=\"" + file.getName() + "\""));
            assertEquals("sid=abc", cookie[0]);

            Recorder failed = new Recorder();
            http.send(HttpRequest.HttpMethod.POST, url, params, failed);
            await(failed);
            assertNull(failed.result);
            assertTrue(failed.failure, failed.failure.startsWith("500"));
        } finally {
            server.stop(0);
        }
    }
}
