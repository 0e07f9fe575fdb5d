package com.evnevo.Tools.Net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.message.BasicNameValuePair;

/**
 * Static HTTP helper of the takers and plug-ins: GET, form and multipart POST,
 * conditional GET with ETag / Last-Modified, and download to a file.
 * A reply out of 2xx (304 aside) is an IllegalStateException ("server error").
 */
public class NetUtil {
	private static String strDefEncoding = "UTF-8";
	private static String strUserAgent = null;

	public static void setDefEncoding(String strEncoding) {
		strDefEncoding = strEncoding;
	}

	public static void setUseragent(String strAgent) {
		strUserAgent = strAgent;
	}

	public static String getResult(String strUrl, int intTimeout) throws IOException {
		return getResult(strUrl, null, intTimeout);
	}

	public static String getResult(String strUrl, Map mpQuery, int intTimeout) throws IOException {
		return getResult(strUrl, mpQuery, intTimeout, null, null, strDefEncoding, strUserAgent);
	}

	public static String getResult(String strUrl, Map mpQuery, int intTimeout, String strUser, String strPass,
			String strEncoding, String strAgent) throws IOException {
		HttpGet get = new HttpGet(buildUrl(strUrl, mpQuery, strEncoding));
		return readString(execute(get, intTimeout, strAgent), strEncoding);
	}

	public static InputStream getResultInputStream(String strUrl, int intTimeout, String strUser, String strPass) throws IOException {
		return execute(new HttpGet(strUrl), intTimeout, strUserAgent).getEntity().getContent();
	}

	public static InputStreamHTTPResult getResultInputStreamExtend(String strUrl, String strETag, String strLastMod,
			int intTimeout, String strUser, String strPass, String strEncoding, String strAgent) throws IOException {
		HttpGet get = new HttpGet(strUrl);
		if (strETag != null) get.setHeader("If-None-Match", strETag);
		if (strLastMod != null) get.setHeader("If-Modified-Since", strLastMod);
		HttpResponse response = execute(get, intTimeout, strAgent);
		InputStreamHTTPResult result = new InputStreamHTTPResult();
		result.bnNotChanged = response.getStatusLine().getStatusCode() == 304;
		result.strETag = headerValue(response, "ETag");
		result.strLastModified = headerValue(response, "Last-Modified");
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			result.isData = entity.getContent();
			result.intLength = entity.getContentLength();
			result.strContentType = headerValue(response, "Content-Type");
		}
		return result;
	}

	public static StringHTTPResult getResultExtend(String strUrl, String strETag, String strLastMod,
			int intTimeout, String strUser, String strPass, String strEncoding, String strAgent) throws IOException {
		InputStreamHTTPResult isResult = getResultInputStreamExtend(strUrl, strETag, strLastMod, intTimeout, strUser, strPass, strEncoding, strAgent);
		StringHTTPResult result = new StringHTTPResult();
		result.bnNotChanged = isResult.bnNotChanged;
		result.strETag = isResult.strETag;
		result.strLastModified = isResult.strLastModified;
		if (!result.bnNotChanged && isResult.isData != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStreams(isResult.isData, out);
			result.strData = new String(out.toByteArray(), strEncoding == null ? strDefEncoding : strEncoding);
		}
		return result;
	}

	public static String getPostResult(String strUrl, Map mpQuery, Map mpPost, int intTimeout) throws IOException, HttpException {
		return getPostResult(strUrl, mpQuery, mpPost, intTimeout, null, null, strDefEncoding);
	}

	public static String getPostResult(String strUrl, Map mpQuery, Map mpPost, int intTimeout, String strUser, String strPass,
			String strEncoding) throws IOException, HttpException {
		HttpPost post = new HttpPost(buildUrl(strUrl, mpQuery, strEncoding));
		post.setEntity(new UrlEncodedFormEntity(toPairs(mpPost), encoding(strEncoding)));
		return readString(execute(post, intTimeout, strUserAgent), strEncoding);
	}

	public static String getMultipartPostResult(String strUrl, Map mpQuery, Map mpPost, int intTimeout, String strUser,
			String strPass, String strEncoding) throws IOException {
		HttpPost post = new HttpPost(buildUrl(strUrl, mpQuery, strEncoding));
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.setCharset(Charset.forName(encoding(strEncoding)));
		ContentType textType = ContentType.create("text/plain", encoding(strEncoding));
		if (mpPost != null) {
			for (Iterator it = mpPost.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String strName = String.valueOf(entry.getKey());
				Object objValue = entry.getValue();
				if (objValue instanceof MultipartFile) {
					MultipartFile mf = (MultipartFile) objValue;
					builder.addBinaryBody(strName, mf.file, ContentType.create(mf.strContentType), mf.file.getName());
				} else if (objValue instanceof ByteArrayFile) {
					ByteArrayFile baf = (ByteArrayFile) objValue;
					builder.addBinaryBody(strName, baf.data, ContentType.DEFAULT_BINARY, baf.strFileName);
				} else if (objValue instanceof String[]) {
					for (String strValue : (String[]) objValue) builder.addTextBody(strName, strValue, textType);
				} else if (objValue != null) {
					builder.addTextBody(strName, String.valueOf(objValue), textType);
				}
			}
		}
		post.setEntity(builder.build());
		return readString(execute(post, intTimeout, strUserAgent), strEncoding);
	}

	/**
	 * Download the url into a file
	 * @return the content type of the reply
	 */
	public static String downloadFile(String strUrl, File fleTarget, int intTimeout) throws IOException {
		HttpResponse response = execute(new HttpGet(strUrl), intTimeout, strUserAgent);
		OutputStream os = new FileOutputStream(fleTarget);
		try {
			copyStreams(response.getEntity().getContent(), os);
		} finally {
			os.close();
		}
		return headerValue(response, "Content-Type");
	}

	public static long copyStreams(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8 * 1024];
		long intCount = 0;
		int intRead;
		while ((intRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, intRead);
			intCount += intRead;
		}
		return intCount;
	}

	private static HttpResponse execute(HttpRequestBase request, int intTimeout, String strAgent) throws IOException {
		request.setConfig(RequestConfig.custom().setConnectTimeout(intTimeout).setSocketTimeout(intTimeout)
				.setConnectionRequestTimeout(intTimeout).build());
		// the takers ungzip the DB bodies themselves
		request.setHeader("Accept-Encoding", "identity");
		String strAgentUsed = strAgent != null ? strAgent : strUserAgent;
		if (strAgentUsed != null) request.setHeader("User-Agent", strAgentUsed);
		HttpClient client = HttpClientBuilder.create().useSystemProperties().disableContentCompression()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PLAIN).register("https", TLS).build())).build();
		HttpResponse response = client.execute(request);
		int intStatus = response.getStatusLine().getStatusCode();
		if (intStatus != 304 && (intStatus < 200 || intStatus >= 300)) {
			request.abort();
			throw new IllegalStateException("Server return " + intStatus + " for " + request.getURI());
		}
		return response;
	}

	private static String readString(HttpResponse response, String strEncoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpEntity entity = response.getEntity();
		if (entity != null) copyStreams(entity.getContent(), out);
		return new String(out.toByteArray(), encoding(strEncoding));
	}

	private static String buildUrl(String strUrl, Map mpQuery, String strEncoding) throws IOException {
		List<NameValuePair> pairs = toPairs(mpQuery);
		if (pairs.isEmpty()) return strUrl;
		StringBuilder sb = new StringBuilder(strUrl);
		char chSep = strUrl.indexOf('?') < 0 ? '?' : (strUrl.endsWith("?") || strUrl.endsWith("&") ? 0 : '&');
		for (NameValuePair pair : pairs) {
			if (chSep != 0) sb.append(chSep);
			chSep = '&';
			sb.append(URLEncoder.encode(pair.getName(), encoding(strEncoding))).append('=')
					.append(URLEncoder.encode(pair.getValue(), encoding(strEncoding)));
		}
		return sb.toString();
	}

	private static List<NameValuePair> toPairs(Map mp) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (mp == null) return pairs;
		for (Iterator it = mp.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String strName = String.valueOf(entry.getKey());
			Object objValue = entry.getValue();
			if (objValue instanceof String[]) {
				for (String strValue : (String[]) objValue) pairs.add(new BasicNameValuePair(strName, strValue));
			} else if (objValue != null) {
				pairs.add(new BasicNameValuePair(strName, String.valueOf(objValue)));
			}
		}
		return pairs;
	}

	private static String encoding(String strEncoding) {
		return strEncoding != null ? strEncoding : strDefEncoding;
	}

	private static String headerValue(HttpResponse response, String strName) {
		Header header = response.getFirstHeader(strName);
		return header == null ? null : header.getValue();
	}

	/**
	 * Sockets of the client: a connect timeout is told by ConnectTimeoutException, https goes over the
	 * JVM's default TLS (trust store and host name check). The Android framework holds a few
	 * org.apache.http classes of its own, so the client's default socket factories are not used.
	 */
	private static class SocketFactory implements LayeredConnectionSocketFactory {
		private final boolean bnTLS;

		SocketFactory(boolean bnTLS) {
			this.bnTLS = bnTLS;
		}

		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		public Socket connectSocket(int intTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket socket = sock != null ? sock : createSocket(context);
			if (localAddress != null) socket.bind(localAddress);
			try {
				socket.connect(remoteAddress, intTimeout);
			} catch (SocketTimeoutException e) {
				socket.close();
				throw new ConnectTimeoutException("Connect to " + host + " timed out");
			}
			return bnTLS ? createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context) : socket;
		}

		public Socket createLayeredSocket(Socket socket, String strHost, int intPort, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, strHost, intPort, true);
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			ssl.startHandshake();
			return ssl;
		}
	}

	private static final SocketFactory PLAIN = new SocketFactory(false);
	private static final SocketFactory TLS = new SocketFactory(true);

	public static class InputStreamHTTPResult {
		InputStream isData;
		long intLength = -1;
		boolean bnNotChanged;
		String strETag;
		String strLastModified;
		String strContentType;

		public InputStream getData() { return isData; }
		/** -1 when the server gives no length */
		public long getDataLength() { return intLength; }
		public boolean isNotChanged() { return bnNotChanged; }
		public String getETag() { return strETag; }
		public String getLastModified() { return strLastModified; }
		public String getContentType() { return strContentType; }
	}

	public static class StringHTTPResult {
		String strData;
		boolean bnNotChanged;
		String strETag;
		String strLastModified;

		public String getData() { return strData; }
		public boolean isNotChanged() { return bnNotChanged; }
		public String getETag() { return strETag; }
		public String getLastModified() { return strLastModified; }
	}

	public static class MultipartFile {
		String strContentType;
		File file;

		public MultipartFile(String strContentType, File file) {
			this.strContentType = strContentType;
			this.file = file;
		}
	}

	public static class ByteArrayFile {
		byte[] data;
		String strFileName;

		public ByteArrayFile(byte[] data, String strFileName) {
			this.data = data;
			this.strFileName = strFileName;
		}
	}
}
