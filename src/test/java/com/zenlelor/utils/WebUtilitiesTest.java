/*
 * Tests WimiInfo and WebConnection over real HTTP on the loopback interface under Robolectric.
 * Before each test, an HttpServer on a free port starts with one handler. That handler records
 * every request's method, Content-Type and body in received and answers by path, so tests can
 * check both what WebConnection sent and what it made of the reply. WebConnection is a Thread that
 * does the network work itself, so tests read results only after waitForServerResponse returns or
 * a listener counts down a latch. The /slow path blocks on a latch so that a connection can be
 * stopped while its request is in flight.
 */
package com.zenlelor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vellafen.host.WhatIsMyIpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WimiInfo against the whatismyipaddress.com stand-in, and WebConnection against a local web server. */
@RunWith(RobolectricTestRunner.class)
public class WebUtilitiesTest {
    private static final byte[] FILE = new byte[3000];

    static {
        // Byte i holds i * 7 cut to 8 bits, so byte 37 is 259 & 0xff = 3. The 3000 bytes span
        // three 1 KiB reads: 1024, 1024 and 952.
        for (int i = 0; i < FILE.length; i++)
            FILE[i] = (byte) (i * 7);
    }

    private HttpServer web;
    private String base;
    /**
     * Filled on the server's handler threads, hence the synchronized list. Each entry is the
     * method, a space, the Content-Type (null when absent), a newline, then the body read as
     * ISO-8859-1 so each byte becomes one char.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * slowArrived tells the test that /slow has reached the handler; slowReleased holds that
     * handler until the test lets it go.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1), slowReleased = new CountDownLatch(1);

    /**
     * Echoes what it is sent, serves FILE at /file, answers /hello with a header and /broken with status 500; /slow answers
     * only once released.
     */
    @Before
    public void startWebServer() throws Exception {
        // Port 0 asks for any free port, and backlog 0 selects the system default. base is then
        // built from the port actually bound.
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            // The request body is read first because it is also the echoed answer for every path
            // other than /file and /hello.
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                slowArrived.countDown();
                try {
                    // The wait ends after 20 seconds at most, and the request is added to received
                    // only once it has returned.
                    slowReleased.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new java.io.IOException(e);
                }
            }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(request, StandardCharsets.ISO_8859_1));
            byte[] body = exchange.getRequestURI().getPath().equals("/file") ? FILE
                    : exchange.getRequestURI().getPath().equals("/hello") ? "hello".getBytes(StandardCharsets.US_ASCII) : request;
            exchange.getResponseHeaders().set("X-Greeting", "Hi");
            // An empty echoed body passes length 0, which this API takes as a chunked response
            // rather than an empty one. /broken answers with status 500 but still sends the echo.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        web.start();
        base = "http://127.0.0.1:" + web.getAddress().getPort();
    }

    @After
    public void stopWebServer() {
        // stop(0) closes the server without waiting for exchanges still in progress.
        web.stop(0);
    }

    @Test
    public void wimiReportsTheAddressAndDetailsTheServiceGives() throws Exception {
        WhatIsMyIpServer service = new WhatIsMyIpServer();
        try {
            CountDownLatch done = new CountDownLatch(1);
            // The listener counts the latch down, so await returns once WimiInfo reports it is
            // done, or gives false after 20 seconds and fails the test.
            WimiInfo.setListener(done::countDown);
            WimiInfo.execute(RuntimeEnvironment.getApplication());
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals("127.0.0.1", WimiInfo.getIp());
            // The expected host name comes from the same reverse lookup, since it depends on the
            // machine's resolver.
            assertEquals(InetAddress.getByName("127.0.0.1").getCanonicalHostName(), WimiInfo.getHostname());
            assertEquals("Loopback", WimiInfo.getIsp());
            assertEquals("Static IP", WimiInfo.getAssignment());
            assertEquals("Local network ", WimiInfo.getCountry());
            assertEquals("0.0", WimiInfo.getLongitude());
        } finally {
            service.stop();
        }
    }

    @Test
    public void getFillsTheBodyAndLowerCasedHeaders() {
        WebConnection conn = new WebConnection();
        assertTrue(conn.sendRequest(base + "/hello"));
        conn.waitForServerResponse();
        assertEquals("hello", conn.getResponseBody());
        // The server sets X-Greeting, but the connection must expose it under the lower-cased key,
        // with its values as a list.
        assertEquals(List.of("Hi"), conn.getResponseHeaders().get("x-greeting"));
    }

    @Test
    public void formPostSendsItsFields() {
        WebConnection conn = new WebConnection();
        // Field names and values go as parallel arrays. The echo shows them form-encoded: the
        // space in bob smith becomes + and the pairs are joined by &.
        conn.sendRequest(base + "/form", new String[] { "name", "level" }, new String[] { "bob smith", "3" });
        conn.waitForServerResponse();
        assertEquals("name=bob+smith&level=3", conn.getResponseBody());
        // The handler adds to received before it responds, so the entry is there once
        // waitForServerResponse has returned.
        assertTrue(received.get(0).startsWith("POST application/x-www-form-urlencoded"));
    }

    @Test
    public void downloadToAStreamDeliversTheBytesTheirCrcAndTheChunks() throws Exception {
        List<Integer> chunks = Collections.synchronizedList(new ArrayList<Integer>());
        WebConnection conn = new WebConnection();
        conn.setWebConnectionListener(new WebConnectionListener() {
            public void onDownloadedData(WebConnection source, byte[] buffer, int byteCount, int totalCount) {
                // Only the size of each chunk is kept; the sizes must add up to the 3000 bytes of
                // FILE.
                chunks.add(byteCount);
            }

            public void onError(int connectionStatus) {
            }
        });
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        conn.downloadFile(base + "/file", sink, FILE.length);
        conn.waitForServerResponse();
        assertArrayEquals(FILE, sink.toByteArray());
        CRC32 crc = new CRC32();
        crc.update(FILE);
        // Compared with a CRC32 taken over the same 3000 bytes that the sink received.
        assertEquals(crc.getValue(), conn.getLastCRC());
        assertEquals(FILE.length, chunks.stream().mapToInt(Integer::intValue).sum());
        // Any read size up to 1024 needs at least three reads for 3000 bytes, for example 1024 +
        // 1024 + 952.
        assertTrue("1 KiB chunks", chunks.size() >= 3);
    }

    @Test
    public void uploadSendsTheMultipartFilePart() {
        WebConnection conn = new WebConnection();
        // The server must see a multipart/form-data POST whose part named file carries the file
        // name save.dat and the bytes of "saved game".
        conn.uploadData(base + "/upload", "saved game".getBytes(StandardCharsets.US_ASCII), "save.dat");
        conn.waitForServerResponse();
        String request = received.get(0);
        assertTrue(request.startsWith("POST multipart/form-data"));
        assertTrue(request.contains("name=\"file\"; filename=\"save.dat\""));
        assertTrue(request.contains("saved game"));
    }

    @Test
    public void aDownloadOrUploadAskedForWhileARequestRunsIsRefusedAndLeavesItAlone() {
        WebConnection conn = new WebConnection();
        // The form POST is not awaited, so the download and upload calls arrive while it is still
        // running, and both must return false.
        assertTrue(conn.sendRequest(base + "/form", new String[] { "name" }, new String[] { "bob" }));
        assertFalse(conn.downloadFile(base + "/file", new ByteArrayOutputStream(), FILE.length));
        assertFalse(conn.uploadData(base + "/upload", "saved game".getBytes(StandardCharsets.US_ASCII), "save.dat"));
        conn.waitForServerResponse();
        assertEquals("name=bob", conn.getResponseBody());
        // received holding only the one POST shows that neither refused call reached the server,
        // and the response is still the form's echo.
        assertEquals(List.of("POST application/x-www-form-urlencoded\nname=bob"), received);
    }

    @Test
    public void stopDuringARequestEndsTheWorkerAndLaterRequestsAreRefused() throws Exception {
        WebConnection conn = new WebConnection();
        assertTrue(conn.sendRequest(base + "/slow"));
        assertTrue(slowArrived.await(20, TimeUnit.SECONDS));
        // The stop comes while the handler is still held, so the worker is stopped in the middle
        // of the request and not after a reply; the handler is released only afterwards.
        conn.stopConnection();
        slowReleased.countDown();
        // join(5000) limits the wait. The thread must have ended by then, and the stopped
        // connection must refuse a new request with false.
        conn.join(5000);
        assertFalse(conn.isAlive());
        assertFalse(conn.sendRequest(base + "/hello"));
    }

    /** Sends a request that fails: onError gives the step it failed in, and the error is set. */
    private static void assertFails(String url, int step, int error, String text) throws Exception {
        CountDownLatch failed = new CountDownLatch(1);
        // A one-element array lets the listener hand the status back from the connection's thread.
        // Writing it before countDown makes it visible to the test thread once await returns.
        int[] status = new int[1];
        WebConnection conn = new WebConnection();
        conn.setWebConnectionListener(new WebConnectionListener() {
            public void onDownloadedData(WebConnection source, byte[] buffer, int byteCount, int totalCount) {
            }

            public void onError(int connectionStatus) {
                status[0] = connectionStatus;
                failed.countDown();
            }
        });
        // The return value is ignored here because the failure is meant to come through onError.
        conn.sendRequest(url);
        assertTrue(failed.await(20, TimeUnit.SECONDS));
        assertEquals(step, status[0]);
        assertEquals(error, conn.getError());
        // The message is also passed as the assertion text, so a failed check shows what the
        // message actually said.
        assertTrue(conn.getErrorMessage(), conn.getErrorMessage().contains(text));
    }

    @Test
    public void aClosedPortOrAnErrorStatusEndsInOnErrorWithTheErrorSet() throws Exception {
        int closedPort;
        // Binding to port 0 and closing the socket at once leaves a port number with no listener,
        // so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // the connect fails while the response is awaited
        assertFails("http://127.0.0.1:" + closedPort + "/", WebConnection._RECEIVING_RESPONSE, WebError.RECEIVING_RESPONSE, "refused");
        // Status 500 must fail at the _CHECK_SERVER_ERROR step with WebError.SERVER_RESPONSE, and
        // the message must carry the status line.
        assertFails(base + "/broken", WebConnection._CHECK_SERVER_ERROR, WebError.SERVER_RESPONSE, "HTTP/1.1 500 Internal Server Error");
    }
}
