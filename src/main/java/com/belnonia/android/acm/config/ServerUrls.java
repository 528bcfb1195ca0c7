package com.belnonia.android.acm.config;

/**
 * Default addresses of the collection server; placeholders until a host app stores its own.
 */
public final class ServerUrls {

	/**
	 * The full usage terms, linked from the consent screen.
	 */
	public static final String fullAgreeUrl = "https://acm.example.com/terms";

	/**
	 * Where SendRequestManager posts the recorded reports.
	 */
	public static final String reportUrl = "https://acm.example.com/report";

	private ServerUrls(){
	}
}
