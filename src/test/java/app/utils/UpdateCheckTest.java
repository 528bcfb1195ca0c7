/*
 * Tests UrlFetcher and AppUpdateChecker against a local HttpServer started for each test on a free
 * port. A URL stream handler, installed once for the class, sends every https address to that
 * server under /store. The static storePage decides what the store answers. startServer also drops
 * the app's singletons so no earlier state carries over.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.belnonia.android.acm.FreshInstall;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store can't be reached here: pages come from a server on 127.0.0.1, and https addresses
 * (the store's) are sent to it too, so no request leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Static and volatile because the https handler reads it while each test sets it anew.
	 */
	private static volatile int port;

	/**
	 * Null makes the /store context answer 404 with no body.
	 */
	private static volatile String storePage;

	private HttpServer server;

	@BeforeClass
	public static void sendHttpsToThisMachine() {
		// The JVM accepts only one stream handler factory, so this runs once per class. Returning
		// null for other protocols keeps their default handlers.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				// url.getFile() keeps both the path and the query, so the store's path ends up
				// under /store on the local server.
				return new URL("http", "127.0.0.1", port, "/store" + url.getFile()).openConnection();
			}
		});
	}

	@Before
	public void startServer() throws Exception {
		FreshInstall.newProcess();
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page", exchange -> answer(exchange, 200, "<p>안녕</p>"));
		server.createContext("/store", exchange -> answer(exchange, storePage == null ? 404 : 200, storePage));
		server.start();
		port = server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void urlFetcherReadsALocalPageAndNothingOnAnError() {
		UrlFetcher page = new UrlFetcher("http://127.0.0.1:" + port + "/page");
		page.execute();
		// The body is non-ASCII text sent as UTF-8, so the fetcher must decode it as UTF-8 to
		// match.
		assertEquals("<p>안녕</p>", page.getContent());

		UrlFetcher missing = new UrlFetcher("http://127.0.0.1:" + port + "/missing");
		missing.execute();
		// No context serves /missing, so the server answers 404 and the fetcher gives null.
		assertNull(missing.getContent());
	}

	@Test
	public void anUpdateIsAvailableOnlyWhenTheStoreNamesANewerVersion() {
		Context context = RuntimeEnvironment.getApplication();
		// Sets the installed version that the checker compares against.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.2";

		storePage = null;
		// A store that answers 404 yields an empty version and no update.
		assertEquals("", AppUpdateChecker.getInstance().getStoreVersion(context));
		assertFalse(AppUpdateChecker.getInstance().isUpdateAvailable(context));

		// Builds a run of 100 spaces, which is appended after the version tag.
		String padding = new String(new char[100]).replace('\0', ' ');
		storePage = "<div itemprop=\"softwareVersion\"> 1.2.1 </div>" + padding;
		// The spaces around 1.2.1 inside the tag are trimmed.
		assertEquals("1.2.1", AppUpdateChecker.getInstance().fetchStoreVersion(context.getPackageName()));
		assertTrue(AppUpdateChecker.getInstance().isUpdateAvailable(context));

		storePage = "<div itemprop=\"softwareVersion\">1.2.0</div>" + padding;
		// 1.2.0 is not newer than 1.2. This call sees the new page, so the previous result was not
		// kept.
		assertFalse(AppUpdateChecker.getInstance().isUpdateAvailable(context));
	}

	private static void answer(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		// HttpServer reads a length of -1 as no body, while 0 would mean a chunked body of unknown
		// length.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
