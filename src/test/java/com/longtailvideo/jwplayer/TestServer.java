package com.longtailvideo.jwplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowLooper;

/** A local HTTP server answering set paths with set bodies (404 otherwise), and a main-looper wait. */
public final class TestServer implements AutoCloseable {
  public final Map<String, String> bodies = new HashMap<>();
  /** The paths asked for, in order. */
  public final List<String> requests = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public TestServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestURI().getPath());
      String body = bodies.get(exchange.getRequestURI().getPath());
      byte[] bytes = (body == null ? "missing" : body).getBytes("UTF-8");
      exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @Override
  public void close() {
    server.stop(0);
  }

  /** Puts a system property back as it was before a test set it. */
  public static void restoreProperty(String name, String before) {
    if (before == null) {
      System.clearProperty(name);
    } else {
      System.setProperty(name, before);
    }
  }

  /** Runs the main looper until the condition holds, for up to ten seconds. */
  public static void idleUntil(java.util.function.BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
