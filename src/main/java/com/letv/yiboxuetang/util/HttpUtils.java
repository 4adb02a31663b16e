/*
 * Sends requests through open, which percent-encodes the URL and sets timeouts, and through read,
 * which returns the body text and disconnects. startRequest puts the form-encoded parameters in
 * the query for GET and DELETE and in the body for other methods. startRequestEncrypt and
 * operateDevice both go through startRequest, and startUploadRequest writes a multipart body. Each
 * method turns any exception into a ResponseResult built with -1 codes.
 */
package com.letv.yiboxuetang.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP access to the backend. Answers are the envelope {"status":int,"data":any}; every request
 * returns a ResponseResult, never null. The base URLs are set from the server_url setting by
 * LeXiaoXiaoBanApp.readConfig().
 */
public class HttpUtils {

    public static String API_URL = "http://127.0.0.1:8080";
    /**
     * These two are copied from API_URL when the class loads, so a later assignment to API_URL
     * alone does not change them.
     */
    public static String HOST_API = API_URL;
    public static String HOST_RESOURCE = API_URL;

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    public static ResponseResult startRequest(String url, Map<String, ?> params, String method) {
        try {
            String query = encode(params);
            boolean inQuery = "GET".equals(method) || "DELETE".equals(method);
            if (inQuery && query.length() > 0) {
                // Example: "a/b?x=1" with query "y=2" becomes "a/b?x=1&y=2".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = open(url, method);
            // For every other method the same query text is sent as a UTF-8 form body, and it is
            // written even when empty.
            if (!inQuery) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // The body is read even for HTTP error statuses, so the server's error answer also
            // reaches ResponseResult.
            return new ResponseResult(read(conn));
        } catch (Exception e) {
            e.printStackTrace();
            // Connection, encoding and parsing exceptions all end here.
            return new ResponseResult(-1, "网络错误", -1);
        }
    }

    /**
     * Sends the parameters as one form field "data": AES128.encrypt of their JSON text.
     */
    public static ResponseResult startRequestEncrypt(String url, Map<String, ?> params, String method) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Every value is sent as a JSON string, so the number 5 arrives as "5" and a null
                // value as "null".
                json.put(e.getKey(), String.valueOf(e.getValue()));
            }
        } catch (JSONException e) {
            return new ResponseResult(-1, "参数错误", -1);
        }
        Map<String, String> encrypted = new HashMap<String, String>();
        // The only field sent is "data", and startRequest then places it in the query or the body
        // according to the method.
        encrypted.put("data", AES128.encrypt(json.toString()));
        return startRequest(url, encrypted, method);
    }

    /**
     * Multipart upload: the parameters as form fields and the file in the field fileKey.
     */
    public static ResponseResult startUploadRequest(String url, Map<String, ?> params, String fileKey,
                                                    String filePath, String method) {
        // The time in the boundary only makes it unlikely to appear inside the file bytes.
        String boundary = "----upload" + System.currentTimeMillis();
        try {
            HttpURLConnection conn = open(url, method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    // Each parameter becomes a text part; a null value is written as "null" here.
                    sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                            .append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
                }
            }
            File file = new File(filePath);
            // The file part header is written in the same UTF-8 block right after the text parts.
            sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName())
                    .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            out.write(sb.toString().getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                // The file is streamed in 8 KB pieces, so it is never held in memory whole.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // The closing boundary ends with "--", which marks the last part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return new ResponseResult(read(conn));
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseResult(-1, "网络错误", -1);
        }
    }

    /**
     * Relays a device operation through device/op; arg1 to arg3 are not sent.
     */
    public static ResponseResult operateDevice(String sno, String key, String act, String op, int id, int arg1,
                                               int arg2, int arg3, int ptype, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sno", sno);
        params.put("key", key);
        params.put("act", act);
        params.put("op", op);
        params.put("id", id);
        params.put("ptype", ptype);
        params.put("type", type);
        if (LeConfig.marker != 2) {
            // Sent only when LeConfig.marker is not 2.
            params.put("mode", "im");
        }
        // GET, so all these parameters go into the query string.
        return startRequest(API_URL + "/api/2.0/device/op", params, "GET");
    }

    public static String initiateHttpConnectionString(String url, String method) throws IOException, JSONException {
        // Returns the raw body text without request parameters or envelope parsing, and lets
        // exceptions reach the caller.
        return read(open(url, method));
    }

    public static String getData(JSONObject obj) {
        Object data = obj.opt("data");
        // A missing or JSON null "data" gives ""; an object or array gives its JSON text.
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }

    public static int getStatus(JSONObject obj) {
        // -1 when "status" is missing or not a number.
        return obj.optInt("status", -1);
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        // Sent with the non-ASCII characters and spaces encoded; query text from encode is already
        // pure ASCII and passes unchanged.
        HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /** Percent-encodes (UTF-8) the non-ASCII characters and spaces of a URL, as a phone's HTTP stack does. */
    private static String ascii(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            String ch = new String(Character.toChars(url.codePointAt(i)));
            // URLEncoder writes a space as "+", and the replace turns it into "%20"; so "a b"
            // becomes "a%20b" and "é" becomes "%C3%A9".
            sb.append(ch.charAt(0) > 0x7F || ch.equals(" ") ? URLEncoder.encode(ch, "UTF-8").replace("+", "%20") : ch);
            // Stepping by code point keeps a surrogate pair together, so a character outside the
            // BMP is encoded as one four-byte UTF-8 sequence.
            i += ch.length();
        }
        return sb.toString();
    }

    private static String read(HttpURLConnection conn) throws IOException {
        // getErrorStream can be null when there is no error body, and the loop's null check then
        // yields "".
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        // The connection is closed only after the whole body has been read.
        conn.disconnect();
        return bytes.toString("UTF-8");
    }

    private static String encode(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Entries with null values are left out entirely, not sent as empty.
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are both encoded, so {"q":"x y"} gives "q=x+y".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
