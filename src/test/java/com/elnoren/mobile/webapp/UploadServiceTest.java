/*
 * Runs UploadService's binder against a real JDK HttpServer on a loopback port chosen by the
 * system. The handler keeps the whole request body in received and answers with fixed JSON at the
 * status held in status. The upload helper writes a small file and sends it with one form field
 * through the binder. It then blocks on a latch until one of the listener's callbacks fires and
 * returns what that callback recorded. One test checks the multipart body and the answer; the
 * other sets status 500 and expects the failure callback. Both expect the task to be gone
 * afterwards.
 */
package com.elnoren.mobile.webapp;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.resources.DownloadListener2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A page's file upload through the upload service, as the page's upload command hands it over
 * (task id first, then the address): the form's fields and file reach the server and its answer
 * comes back to the page; a refused upload is reported as failed and the task is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private HttpServer server;
    /**
     * Set by the handler on the server's thread and read after the upload has finished.
     */
    private String received;
    /**
     * Status the handler answers with; it defaults to 200, and a test may change it before
     * uploading.
     */
    private int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until end of stream so the whole multipart body is captured before answering.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            received = body.toString("UTF-8");
            byte[] answer = "{\"result\":1}".getBytes("UTF-8");
            // The length is given up front, so exactly answer.length bytes must follow.
            exchange.sendResponseHeaders(status, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        // No executor was set, so exchanges are handled on the thread that start creates.
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Returns two strings: the first is the task id followed by the code, or by "failed"; the
     * second is the response body, which stays null on failure.
     */
    private String[] upload(UploadService.UploadBinder binder, String uuid) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("file body".getBytes("UTF-8"));
        out.close();
        Map<String, String> fields = new HashMap<>();
        fields.put("puid", "42");
        Map<String, File> files = new HashMap<>();
        files.put("file", file);
        // The array and latch let the callback hand its results back to the test thread; the array
        // is written before countDown.
        final String[] outcome = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        // The 7 passed here comes back as the code, so a success yields u1:7, not the HTTP status
        // 200.
        binder.upload(uuid, url, fields, files, new HashMap<String, String>(), 7, new DownloadListener2() {
            @Override
            public void onUploadSuccess(String id, int code, String response) {
                outcome[0] = id + ":" + code;
                outcome[1] = response;
                done.countDown();
            }

            @Override
            public void onUploadFailed(String id, Throwable error, int code) {
                outcome[0] = id + ":failed";
                done.countDown();
            }
        });
        // Fails the test if neither callback fires within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return outcome;
    }

    @Test
    public void formAndFileReachTheServerAndItsAnswerComesBack() throws Exception {
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        UploadService.UploadBinder binder = (UploadService.UploadBinder) service.onBind(null);
        String[] outcome = upload(binder, "u1");
        assertEquals("u1:7", outcome[0]);
        assertEquals("{\"result\":1}", outcome[1]);
        // The field travels as a multipart part: its name header, a blank line (CRLF CRLF), then
        // the value 42.
        assertTrue(received.contains("name=\"puid\"\r\n\r\n42"));
        assertTrue(received.contains("filename=\"note.txt\"") && received.contains("file body"));
        // A finished task is no longer reported as uploading.
        assertFalse(binder.isUploading("u1"));
    }

    @Test
    public void refusedUploadIsReportedAsFailed() throws Exception {
        // Set before the upload so the handler answers 500.
        status = 500;
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        UploadService.UploadBinder binder = (UploadService.UploadBinder) service.onBind(null);
        assertEquals("u2:failed", upload(binder, "u2")[0]);
        assertFalse(binder.isUploading("u2"));
    }
}
