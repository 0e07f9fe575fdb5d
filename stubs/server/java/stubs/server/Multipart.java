// Part of the stub server (stubs/server): reads multipart/form-data bodies into a Request.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	static void parse(byte[] body, String strType, StubServer.Request req) {
		byte[] boundary = ("--" + strType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		int intPos = indexOf(body, boundary, 0);
		while (intPos >= 0) {
			int intStart = intPos + boundary.length + 2;
			int intNext = indexOf(body, boundary, intStart);
			if (intNext < 0) break;
			int intHeaderEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), intStart);
			String strHeaders = new String(body, intStart, intHeaderEnd - intStart, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, intHeaderEnd + 4, intNext - 2);
			Matcher m = NAME.matcher(strHeaders);
			if (m.find()) {
				if (strHeaders.contains("filename=")) req.files.put(m.group(1), data);
				else StubServer.add(req.post, m.group(1), new String(data, StandardCharsets.UTF_8));
			}
			intPos = intNext;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int intFrom) {
		outer: for (int i = intFrom; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}
}
