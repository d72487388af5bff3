package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the backend stand-in, read once: the endpoint (the path segment naming the
 * handler), what follows it, the query, form, JSON and multipart fields, the cookies and the raw
 * body. param(name) looks in the query, the form or multipart fields and the JSON body's top level.
 */
public class Request {

	public final String method;
	public final String endpoint;
	/** Path after the endpoint, e.g. the app key of /appInfoUrlPrefix/KEY; "" when none. */
	public final String rest;
	/** The server's own address, e.g. http://127.0.0.1:34567 */
	public final String baseUrl;
	public final Map<String, List<String>> headers;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, String> cookies = new LinkedHashMap<String, String>();
	/** Uploaded files of a multipart body: part name to the bytes (the last one of a name). */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Every uploaded file of a multipart body, in the order sent. */
	public final List<byte[]> uploads = new ArrayList<byte[]>();
	public final String body;
	/** The body when it is a JSON object, else null. */
	public final JSONObject json;

	Request(HttpExchange exchange, String endpoint, String rest, String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		this.method = exchange.getRequestMethod();
		this.endpoint = endpoint;
		this.rest = rest;
		this.headers = exchange.getRequestHeaders();
		parseForm(exchange.getRequestURI().getRawQuery());
		String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookieHeader != null) {
			for (String pair : cookieHeader.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		byte[] raw = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(raw, type);
			this.body = "";
		} else {
			this.body = new String(raw, StandardCharsets.UTF_8);
			if (type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
				parseForm(body);
		}
		JSONObject parsed = null;
		String trimmed = body.trim();
		if (trimmed.startsWith("{")) {
			try {
				parsed = JSON.parseObject(trimmed);
			} catch (Exception e) {
				parsed = null;
			}
		}
		this.json = parsed;
		if (json != null) {
			for (Map.Entry<String, Object> entry : json.entrySet()) {
				if (!params.containsKey(entry.getKey()) && entry.getValue() != null)
					params.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String fallback) {
		String value = params.get(name);
		return value == null || value.equals("") || value.equals("null") ? fallback : value;
	}

	public long longParam(String name, long fallback) {
		try {
			return Long.parseLong(param(name, "").trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public boolean boolParam(String name, boolean fallback) {
		String value = param(name, null);
		if (value == null)
			return fallback;
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	private void parseForm(String form) throws UnsupportedEncodingException {
		if (form == null || form.equals(""))
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private void parseMultipart(byte[] raw, String type) {
		int b = type.indexOf("boundary=");
		if (b < 0)
			return;
		String boundary = type.substring(b + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0)
			boundary = boundary.substring(0, semi);
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0)
				continue;
			String partHeaders = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String name = headerValue(partHeaders, "name");
			if (name == null)
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headerValue(partHeaders, "filename") != null) {
				files.put(name, bytes);
				uploads.add(bytes);
			} else
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static String headerValue(String partHeaders, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(partHeaders);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
