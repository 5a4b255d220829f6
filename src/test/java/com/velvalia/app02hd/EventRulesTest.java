/*
 * Calls DownloadFileAsyncTask.doInBackground directly against a local HttpServer, whose three
 * paths end in a short body, a dropped chunked body and a 404. The checks are the return codes and
 * that no partial file is left behind. It also checks that ActivityPlayBack.FormatFPS turns a rate
 * in hundredths into two decimals.
 */
package com.velvalia.app02hd;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules of the download task and the playback screen's frame rate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventRulesTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aShortOrBrokenOffDownloadIsDeletedAndAnHttpErrorIsReturned() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/short", exchange -> {
			// Declares 100 bytes but sends only 40, so the body ends short.
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write(new byte[40]);
			exchange.close();
		});
		http.createContext("/broken", exchange -> { // no length given, and the link drops
			// A length of 0 makes HttpServer send a chunked body; throwing after 40 bytes cuts it
			// off before the final chunk.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[40]);
			exchange.getResponseBody().flush();
			throw new java.io.IOException("the link drops");
		});
		http.createContext("/gone", exchange -> {
			// -1 means the response has no body at all.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		http.start();
		try {
			String base = "http://127.0.0.1:" + http.getAddress().getPort();
			File file = new File(dir.getRoot(), "clip.mp4");
			// One task is reused for all three URLs on the test thread, writing to the same path
			// each time.
			DownloadFileAsyncTask task = new DownloadFileAsyncTask(null, file.getPath());
			assertEquals(-1, (int) task.doInBackground(base + "/short"));
			assertFalse(file.exists());
			assertEquals(-1, (int) task.doInBackground(base + "/broken"));
			assertFalse(file.exists());
			assertEquals(404, (int) task.doInBackground(base + "/gone"));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void framesPerSecondAreShownInHundredths() {
		ActivityPlayBack playBack = new ActivityPlayBack();
		assertEquals("15.00", playBack.FormatFPS(1500));
		assertEquals("0.75", playBack.FormatFPS(75));
		// 5 becomes "0.05", so the fraction keeps its leading zero.
		assertEquals("0.05", playBack.FormatFPS(5));
	}
}
