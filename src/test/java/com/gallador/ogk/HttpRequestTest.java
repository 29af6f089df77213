/*
 * Runs HttpRequest against a loopback HttpServer started before and stopped after each test. The
 * server records each request's method, URI, Content-Type, X-Wave, Authorization and body. It
 * always answers 201 with a 2,500-byte body and an X-Castle header. Each request has an id, and
 * its progress comes back as native calls. A good request gives connectionCreated with status and
 * headers, then dataReceived chunks, then connectionFinished. A failing one gives a single
 * connectionFailed variant naming the kind of failure.
 */
package com.gallador.ogk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallador.LaunchedGame;
import com.gallador.Native;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HttpRequestTest extends LaunchedGame {
    private HttpServer server;
    /**
     * Filled by the server's handler, one line per request, and read only after the request's
     * connectionFinished call.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before replying, so the record shows exactly what the client
            // sent.
            exchange.getRequestBody().transferTo(body);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " type=" + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " x-wave=" + exchange.getRequestHeaders().getFirst("X-Wave") + " auth=" + exchange.getRequestHeaders().getFirst("Authorization")
                    + " body=" + body.toString(StandardCharsets.UTF_8));
            byte[] reply = "x".repeat(2500).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Castle", "creeps");
            // A fixed length of 2,500 is sent as Content-Length, so the client can expect an exact
            // body size.
            exchange.sendResponseHeaders(201, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void aResponseIsReportedHeadersThenChunksThenFinished() {
        // Arguments: id, URL, method, content type, body, flattened header name/value pairs,
        // basic-auth flag, credentials and timeout.
        HttpRequest.createRequest(1, url("/scores?wave=3"), "GET", "text/plain", "", new String[] {"X-Wave", "3"}, false, null, 5);
        awaitCall("connectionFinished 1");

        // A GET sends no Content-Type and no body even though "text/plain" was given.
        assertEquals(List.of("GET /scores?wave=3 type=null x-wave=3 auth=null body="), received);
        String created = Native.calls("connectionCreated 1").get(0);
        assertTrue(created, created.startsWith("connectionCreated 1 201 ["));
        // The server's Headers map stores names with only the first letter capitalised, so
        // "X-Castle" is reported as "X-castle".
        assertTrue(created, created.contains("X-castle") && created.contains("creeps"));
        StringBuilder body = new StringBuilder();
        // The text after each "dataReceived 1 " prefix is one chunk; together the chunks must
        // rebuild the full 2,500-character body.
        for (String chunk : Native.calls("dataReceived 1 "))
            body.append(chunk.substring("dataReceived 1 ".length()));
        assertEquals("x".repeat(2500), body.toString());
        assertEquals("connectionFinished 1", Native.calls.get(Native.calls.size() - 1));
    }

    @Test
    public void aBodyGoesOnlyWithMethodsThatTakeOneAndBasicAuthIsEncoded() {
        // The credentials contain "é", which ISO-8859-1 encodes as one byte before Base64. The
        // content type is sent with "; charset=utf-8" appended.
        HttpRequest.createRequest(2, url("/save"), "POST", "application/json", "{\"wave\":3}", new String[0], true, "player:s\u00e9cret", 5);
        awaitCall("connectionFinished 2");
        // DELETE also carries its body and content type, but no Authorization because the auth
        // flag is false.
        HttpRequest.createRequest(3, url("/save"), "DELETE", "application/json", "{\"wave\":3}", new String[0], false, null, 5);
        awaitCall("connectionFinished 3");

        String auth = java.util.Base64.getEncoder().encodeToString("player:s\u00e9cret".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("POST /save type=application/json; charset=utf-8 x-wave=null auth=Basic " + auth + " body={\"wave\":3}", received.get(0));
        assertEquals("DELETE /save type=application/json; charset=utf-8 x-wave=null auth=null body={\"wave\":3}", received.get(1));
        // HEAD sends neither body nor content type, even though both were given.
        HttpRequest.createRequest(4, url("/"), "HEAD", "text/plain", "ignored", new String[0], false, null, 5);
        awaitCall("connectionFinished 4");
        assertEquals("HEAD / type=null x-wave=null auth=null body=", received.get(2));
    }

    @Test
    public void failuresAreToldApart() throws Exception {
        // The reserved .invalid domain never resolves, which gives the invalid-host failure.
        HttpRequest.createRequest(5, "http://castle-creeps.invalid/", "GET", "text/plain", "", new String[0], false, null, 5);
        awaitCall("connectionFailedInvalidHost 5");

        int closedPort;
        // Binding and then closing a socket yields a port that nothing listens on. The refused
        // connection is expected to be reported as an unknown failure.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HttpRequest.createRequest(6, "http://127.0.0.1:" + closedPort + "/", "GET", "text/plain", "", new String[0], false, null, 5);
        awaitCall("connectionFailedUnknown 6");

        // A listener that never accepts and whose backlog is full drops new connections: the connect times out.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Socket> waiting = new ArrayList<>();
            // Extra connects fill the listener's queue. Those that time out doing so are expected
            // and ignored.
            for (int i = 0; i < 3; i++) {
                Socket socket = new Socket();
                try {
                    socket.connect(full.getLocalSocketAddress(), 200);
                } catch (java.net.SocketTimeoutException backlogFull) {
                }
                waiting.add(socket);
            }
            // A timeout of 1 instead of 5 keeps the wait for the timeout failure short.
            HttpRequest.createRequest(7, "http://127.0.0.1:" + full.getLocalPort() + "/", "GET", "text/plain", "", new String[0], false, null, 1);
            awaitCall("connectionFailedTimeout 7");
            // The sockets are closed only after the failure, so the queue stays full while the
            // request is running.
            for (Socket socket : waiting)
                socket.close();
        }
    }
}
