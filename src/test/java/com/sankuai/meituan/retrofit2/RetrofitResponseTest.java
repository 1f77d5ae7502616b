/*
 * Runs a local HttpServer on a free port and drives two clients against it. The bundle context
 * serves a fixed 100000-byte body to Mercury's DownloadFullTask, whose callbacks land in a Result.
 * The api/data context answers 418 with a JSON challenge and a sec-yoda-check header, for a
 * Retrofit call that carries RiskResponseInterceptor. The download test covers a matching MD5, a
 * wrong MD5 and a missing file. The interceptor test enqueues a call and polls the main looper
 * until its callback delivers a response.
 */
package com.sankuai.meituan.retrofit2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.meituan.android.risk.mtretrofit.interceptors.RiskResponseInterceptor;
import com.meituan.met.mercury.load.core.DDLoaderException;
import com.meituan.met.mercury.load.repository.task.AbstractDownloadTask;
import com.meituan.met.mercury.load.repository.task.DownloadFullTask;
import com.meituan.met.mercury.load.utils.FileUtils;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Mercury's full download through Retrofit (absolute @Url, body read as a stream), and the risk
 * response interceptor taking over a verification answer of an enqueued call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitResponseTest {
    /**
     * The server returns this challenge body, and the test expects to get it back whole from the
     * error body.
     */
    private static final String CHALLENGE = "{\"yodaCode\":406,\"yodaReady\":\"native\",\"customData\":{\"requestCode\":\"rc1\"}}";
    /**
     * setUp fills each byte with i*31 cut to a byte, so the content and its MD5 are the same on
     * every run. For example, index 9 gives 279, which is stored as 23.
     */
    private final byte[] bundle = new byte[100_000];
    private HttpServer server;
    private String base;

    interface Api {
        @GET("api/data")
        Call<ResponseBody> data();
    }

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < bundle.length; i++) {
            bundle[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, and base is built from the port actually bound
        // after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/res/bundle.zip", exchange -> {
            exchange.sendResponseHeaders(200, bundle.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bundle);
            }
        });
        server.createContext("/api/data", exchange -> {
            byte[] body = CHALLENGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("sec-yoda-check", "true");
            // The interceptor test expects the risk interceptor to act on this answer: an error
            // status sent with the sec-yoda-check header and the challenge JSON.
            exchange.sendResponseHeaders(418, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * size stays -1 and failure stays null until a callback runs, so a test can tell which
     * callback fired.
     */
    private static class Result extends AbstractDownloadTask.TaskCallback {
        long size = -1;
        Exception failure;

        @Override
        protected void onSuccess(AbstractDownloadTask task, long size) {
            this.size = size;
        }

        @Override
        protected void onFail(AbstractDownloadTask task, Exception e) {
            failure = e;
        }
    }

    @Test
    public void fullDownloadWritesTheFileAndChecksItsMd5() throws Exception {
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bundle.zip");
        // The expected MD5 is computed from the same bytes the server sends, so the first download
        // should match it.
        String md5 = FileUtils.getFileMD5(new ByteArrayInputStream(bundle));
        DownloadFullTask task = new DownloadFullTask(base + "res/bundle.zip", md5, dest);
        Result result = new Result();
        task.setTaskCallBack(result);
        // run() is called on the test thread, and the assertions read the result as soon as it
        // returns.
        task.run();
        assertEquals(null, result.failure);
        assertEquals(bundle.length, result.size);
        assertArrayEquals(bundle, Files.readAllBytes(dest.toPath()));
        assertFalse(task.isFileAlreadyCached());

        // A wrong MD5: the file is fetched again and the task fails with code 4.
        DownloadFullTask wrong = new DownloadFullTask(base + "res/bundle.zip", "0123456789abcdef0123456789abcdef", dest);
        Result failed = new Result();
        wrong.setTaskCallBack(failed);
        wrong.run();
        assertTrue(failed.failure instanceof DDLoaderException);
        assertEquals(4, ((DDLoaderException) failed.failure).getErrCode());

        // A file the server doesn't have (404, no body): the task fails with code 7.
        DownloadFullTask missing = new DownloadFullTask(base + "res/missing.zip", md5,
                new File(dest.getParentFile(), "missing.zip"));
        Result notFound = new Result();
        missing.setTaskCallBack(notFound);
        missing.run();
        // The failure is passed as the assertion message, so the report shows the actual exception
        // if its type is wrong.
        assertTrue(String.valueOf(notFound.failure), notFound.failure instanceof DDLoaderException);
        assertEquals(7, ((DDLoaderException) notFound.failure).getErrCode());
    }

    @Test
    public void riskInterceptorHandsBackTheChallengeWhenVerificationIsCancelled() throws Exception {
        // The interceptor is built with the application context and registered as a response
        // interceptor, so it sees the server's 418 answer before the callback does.
        Api api = new Retrofit.Builder().baseUrl(base).callFactory(UrlConnectionCallFactory.create())
                .addResponseInterceptor(new RiskResponseInterceptor(RuntimeEnvironment.getApplication()))
                .build().create(Api.class);
        final AtomicReference<Response<ResponseBody>> answer = new AtomicReference<>();
        api.data().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
        // enqueue answers asynchronously. The loop drains the main looper every 10 ms for up to 5
        // s, and the assertNotNull below fails the test if no response came.
        long end = System.currentTimeMillis() + 5000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Response<ResponseBody> response = answer.get();
        assertNotNull(response);
        assertEquals(418, response.code());
        assertEquals(null, response.body());
        // The interceptor's rebuilt answer (its raw part has no body), not the call's own.
        assertEquals(null, response.raw().body());
        // The interceptor read the error body to parse the challenge; the caller gets it whole.
        assertEquals(CHALLENGE, response.errorBody().string());
        // The rebuilt response still reports the URL of the original request.
        assertEquals(base + "api/data", response.url());
    }
}
