/*
 * Sends GET and POST requests through HttpRequest to local HttpServer instances and checks which
 * callback fires. A 200 response reaches onFinish with the body. Any other status reaches onError
 * as "HTTP <code>". A refused connection also reaches onError. Each test's server is kept in the
 * field so the @After hook can stop it.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
  private HttpServer server;

  /**
   * Turns the two callbacks into one future. The "ok:"/"error:" prefix shows which callback fired.
   * The 10-second wait makes a callback that never fires fail the test with a TimeoutException.
   */
  static class Result implements HttpCallbackListener {
    final CompletableFuture<String> done = new CompletableFuture<>();
    public void onFinish(String response) { done.complete("ok:" + response); }
    public void onError(String msg) { done.complete("error:" + msg); }
    String get() throws Exception { return done.get(10, TimeUnit.SECONDS); }
  }

  /**
   * Echo server: it answers "<method>:<body>". The "/" context also matches the "/api" path the
   * tests request.
   */
  private String url() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] out = (ex.getRequestMethod() + ":" + body).getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, out.length);
      try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
  }

  @After
  public void stop() {
    if (server != null) server.stop(0);
  }

  @Test
  public void getAndPostReachOnFinishWithTheBody() throws Exception {
    String url = url();
    Result get = new Result();
    HttpRequest.sendGet(url, get);
    // A GET sends no body, so the echo is just "GET:".
    assertEquals("ok:GET:", get.get());
    Result post = new Result();
    HttpRequest.doPost(url, "a=1&b=2", post);
    assertEquals("ok:POST:a=1&b=2", post.get());
  }

  @Test
  public void otherStatusReachesOnError() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // Length -1 means no response body. POST gets 500 and GET gets 204, so a success code other
      // than 200 also has to reach onError.
      ex.sendResponseHeaders(ex.getRequestMethod().equals("POST") ? 500 : 204, -1);
      ex.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    Result post = new Result();
    HttpRequest.doPost(url, "x", post);
    assertEquals("error:HTTP 500", post.get());
    Result get = new Result();
    HttpRequest.sendGet(url, get);
    assertEquals("error:HTTP 204", get.get());
  }

  @Test
  public void refusedConnectionReachesOnError() throws Exception {
    int port;
    // Binding port 0 and closing at once yields a port that is very likely free, so connecting to
    // it is refused.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    Result get = new Result();
    HttpRequest.sendGet("http://127.0.0.1:" + port + "/", get);
    Result post = new Result();
    HttpRequest.doPost("http://127.0.0.1:" + port + "/", "x", post);
    assertTrue(get.get().startsWith("error:"));
    assertTrue(post.get().startsWith("error:"));
  }
}
