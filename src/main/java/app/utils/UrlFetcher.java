package app.utils;

import app.storage.util.StreamCopier;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UrlFetcher는 특정 URL에 대한 데이터를 retrive 하기 위에 디자인 되었다. Web Page 구축에 사용 하지 않는다 단지 간단한 HTML 데이터를 
 * 가져온다. UrlFetcher has been designed to retrive data from a URL. This class is not meant to be used for building a web page parser and
 * it's only retrives a simple HTML data.
 */
public final class UrlFetcher {

	/**
	 * {@link Logger}
	 */
	private final Logger logger = LoggerFactory.getLogger(UrlFetcher.class);
	
	/**
	 * URL for receiving HTML article
	 */
	private final String url;

	/**
	 * The response code indicates whether the response was received.
	 */
	private volatile int responseCode = -1;

	/**
	 * Article content requested.
	 */
	private volatile String content = null;

	/**
	 * Encoding to read the content of the response.
	 */
	private String encoding = "UTF-8";

	/**
	 * Timeout for connection.
	 */
	private int connectTimeout = 30000;

	/**
	 * Timeout for entire process.
	 */
	private int timeout = 180000;

	/**
	 * Whether execute() is still waiting for the request to finish.
	 */
	private volatile boolean running = false; 

	/**
	 * Construct by specifying Url.
	 * @param url URL to access
	 */
	public UrlFetcher(final String url){
		this.url = url;
	}

	/**
	 * Executes connection to URL and receives a response.
	 * Blocks until the transfer is complete or the timeout elapses.
	 */
	public void execute() {
		// The request runs on its own thread so that join can limit the whole transfer. Connecting
		// and each read have their own timeouts as well.
		Thread t = new Thread() {
			@Override
			public void run() {
				UrlFetcher.this.request();
			}
		};

		this.running = true;
		t.start();

		try {
			// Waits at most 180000 ms (3 minutes). execute() then returns, but the request thread
			// is not stopped and can still set content and responseCode later.
			t.join(this.timeout);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		// request() reads this flag to decide whether an exception thrown after the wait has ended
		// is logged in full or only by message.
		this.running = false;
	}

	/**
	 * Request HTTP resource from the host.
	 * Never call this method directly.
	 */
	private void request() {
		HttpURLConnection con = null;
		try {
			// Create HTTP connection
			con = (HttpURLConnection) new URL(this.url).openConnection();
			if (con == null) {
				this.responseCode = -1;
				return;
			}
			con.setConnectTimeout(this.connectTimeout);
			con.setReadTimeout(this.timeout);
			con.setUseCaches(false);
			con.setDoOutput(false);

			// To get a response code after executing a connection
			this.responseCode = con.getResponseCode();

			// Receive request on success
			if (this.responseCode == HttpURLConnection.HTTP_OK) {
				// The body is read only on HTTP 200. For other codes responseCode is set and
				// content stays null.
				readResponse(con);
			}

		} catch (Exception e) {
			if(this.running) {
				// execute() is still waiting: output the full stack trace.
				logger.warn(e.getMessage(), e);
			} else {
				// execute() has stopped waiting: only log the message.
				logger.debug(e.getMessage());
			}
		} finally {
			// Close HTTP connection
			if(con != null) {
				try { 
					con.disconnect();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Read HTTP response.
	 * @param con {@link HttpURLConnection} connection between client and server. 
	 */
	private void readResponse(HttpURLConnection con) {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			// Store the contents of the incoming article as an array of bytes.
			StreamCopier.getInstance().copy(con.getInputStream(), bos);
			// The body is always decoded as UTF-8, whatever charset the response declares.
			this.content = bos.toString(this.encoding);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		} finally {
			if(bos != null) {
				try { 
					bos.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Get article content.
	 * @return article content,
	 */
	public String getContent() {
		return this.content;
	}
}
