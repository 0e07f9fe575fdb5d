package com.lorlevo.mtel.movie_express.phone.https;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import sun.net.www.protocol.https.AbstractDelegateHttpsURLConnection;

/**
 * The device's https connections (the JVM takes this package's handler through -Djava.protocol.handler.pkgs): the
 * JDK's, except that a chunked streaming mode counts only for a request that sends a body, as on Android. The JDK
 * has getInputStream open the output stream of any connection in streaming mode, so a GET in chunked mode (as
 * the Facebook SDK makes each request) fails with "cannot write to a URLConnection if doOutput=false".
 */
public class Handler extends sun.net.www.protocol.https.Handler {
	@Override
	protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
		return new AbstractDelegateHttpsURLConnection(url, proxy, this) {
			@Override
			public boolean streaming() {
				return getDoOutput() && super.streaming();
			}

			@Override
			protected SSLSocketFactory getSSLSocketFactory() {
				return HttpsURLConnection.getDefaultSSLSocketFactory();
			}

			@Override
			protected HostnameVerifier getHostnameVerifier() {
				return HttpsURLConnection.getDefaultHostnameVerifier();
			}
		};
	}
}
