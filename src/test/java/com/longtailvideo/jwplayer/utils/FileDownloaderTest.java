package com.longtailvideo.jwplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloaderTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private HttpServer server;
  private String base;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = "core file".getBytes("UTF-8");
      int status = exchange.getRequestURI().getPath().equals("/file.js") ? 200 : 404;
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void downloadsAFileAndReportsHttpErrors() {
    Context context = RuntimeEnvironment.getApplication();
    File target = new File(folder.getRoot(), "file.js");

    assertNull(new FileDownloader(base + "/file.js", target.getPath(), context).download());
    assertEquals("core file\n", FileUtils.readFile(target));

    assertEquals("Invalid HTTP response: 404 Not Found",
        new FileDownloader(base + "/missing.js", target.getPath(), context).download());
    assertEquals("The file could not be downloaded.",
        new FileDownloader("http://127.0.0.1:1/x", target.getPath(), context).download());
  }
}
