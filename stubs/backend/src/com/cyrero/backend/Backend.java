// Stand-in for the app's servers: listeners on 127.0.0.1 (HTTP proxy with TLS, AES sockets 5566/18888, plain 5299).
package com.cyrero.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class Backend {
    private static volatile Store store;
    private static boolean started;
    private static KeyStore keys;
    private static final char[] PW = "changeit".toCharArray();

    interface Handler {
        void handle(Socket s) throws Exception;
    }

    public static synchronized void start() {
        if (started) return;
        try {
            reset();
            int port = Integer.getInteger("http.proxyPort", 18080);
            for (String p : new String[]{"http", "https"}) {
                if (System.getProperty(p + ".proxyHost") == null) {
                    System.setProperty(p + ".proxyHost", "127.0.0.1");
                    System.setProperty(p + ".proxyPort", "" + port);
                }
            }
            if (System.getProperty("store.socket.ip") == null) System.setProperty("store.socket.ip", "127.0.0.1");
            String ks = System.getProperty("backend.keystore");
            if (ks != null) tls(ks);
            listen(port, Backend::http);
            listen(5566, Backend::line);
            listen(18888, Backend::frame);
            listen(5299, Backend::plain);
            started = true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void reset() {
        try {
            store = Store.load(System.getProperty("backend.data", "stubs/backend/data.json"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Store store() {
        return store;
    }

    // contexts are made at use time: under Robolectric, Conscrypt becomes the first provider before each test
    static SSLContext ctx(boolean server) throws Exception {
        SSLContext c = SSLContext.getInstance("TLS");
        if (server) {
            KeyManagerFactory k = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            k.init(keys, PW);
            c.init(k.getKeyManagers(), null, null);
        } else {
            KeyStore t = KeyStore.getInstance("PKCS12");
            t.load(null, null);
            t.setCertificateEntry("backend", keys.getCertificate("backend"));
            TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            f.init(t);
            c.init(null, f.getTrustManagers(), null);
        }
        return c;
    }

    static void tls(String file) throws Exception {
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PW);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
            SSLSocketFactory f() throws IOException {
                try {
                    return ctx(false).getSocketFactory();
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }

            public String[] getDefaultCipherSuites() {
                return new String[0];
            }

            public String[] getSupportedCipherSuites() {
                return new String[0];
            }

            public Socket createSocket() throws IOException {
                return f().createSocket();
            }

            public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException {
                return f().createSocket(s, host, port, close);
            }

            public Socket createSocket(String host, int port) throws IOException {
                return f().createSocket(host, port);
            }

            public Socket createSocket(String host, int port, InetAddress local, int lport) throws IOException {
                return f().createSocket(host, port, local, lport);
            }

            public Socket createSocket(InetAddress host, int port) throws IOException {
                return f().createSocket(host, port);
            }

            public Socket createSocket(InetAddress host, int port, InetAddress local, int lport) throws IOException {
                return f().createSocket(host, port, local, lport);
            }
        });
    }

    static void listen(int port, Handler h) throws Exception {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("store.socket.ip")), port), 50);
        daemon(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    daemon(() -> {
                        try (Socket c = s) {
                            c.setSoTimeout(30000);
                            h.handle(c);
                        } catch (Exception ignored) {
                        }
                    });
                } catch (Exception e) {
                    return;
                }
            }
        });
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        t.start();
    }

    static String aes(String text, String key, boolean encrypt) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (encrypt) return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static JsonObject answer(String json) {
        return store.socket(JsonParser.parseString(json).getAsJsonObject());
    }

    // 5566: key16 + base64 line in, base64 out
    static void line(Socket s) throws Exception {
        String l = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (l == null || l.length() < 16) return;
        String key = l.substring(0, 16);
        OutputStream out = s.getOutputStream();
        out.write(aes(answer(aes(l.substring(16), key, false)).toString(), key, true).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // 18888: 2-byte big-endian length frames, key16 + base64 in, base64 out
    static void frame(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        String m = new String(b, StandardCharsets.UTF_8), key = m.substring(0, 16);
        byte[] body = aes(answer(aes(m.substring(16), key, false)).toString(), key, true).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[body.length + 2];
        out[0] = (byte) (body.length >> 8);
        out[1] = (byte) body.length;
        System.arraycopy(body, 0, out, 2, body.length);
        s.getOutputStream().write(out);
        s.getOutputStream().flush();
    }

    // 5299: plain JSON line in, plain JSON out
    static void plain(Socket s) throws Exception {
        String l = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (l == null) return;
        s.getOutputStream().write(answer(l).toString().getBytes(StandardCharsets.UTF_8));
        s.getOutputStream().flush();
    }

    static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') b.write(c);
        return b.toString("UTF-8");
    }

    static Map<String, String> headers(InputStream in) throws Exception {
        Map<String, String> h = new HashMap<>();
        for (String l = readLine(in); !l.isEmpty(); l = readLine(in)) {
            int i = l.indexOf(':');
            if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
        }
        return h;
    }

    static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    static void form(String q, Map<String, String> p) {
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    static void http(Socket s) throws Exception {
        Socket conn = s;
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String[] req = readLine(in).split(" ");
        Map<String, String> h = headers(in);
        if (req[0].equals("CONNECT")) {
            if (keys == null) return;
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // An HTTP proxy relays a CONNECT tunnel to the named host. This one instead ends TLS
            // itself with its own key, serves the request locally and ignores the requested port.
            SSLSocket ssl = (SSLSocket) ctx(true).getSocketFactory().createSocket(s, req[1].split(":")[0], 443, true);
            ssl.setUseClientMode(false);
            conn = ssl;
            in = new BufferedInputStream(ssl.getInputStream());
            out = ssl.getOutputStream();
            req = readLine(in).split(" ");
            h = headers(in);
        }
        // Only a Content-Length body is read; a chunked request body, which HTTP/1.1 servers
        // accept, is not decoded here.
        byte[] body = new byte[Integer.parseInt(h.getOrDefault("content-length", "0"))];
        new DataInputStream(in).readFully(body);
        String target = req[1], host = h.getOrDefault("host", "");
        if (!target.startsWith("/")) {
            target = target.substring(target.indexOf("//") + 2);
            int i = target.indexOf('/');
            host = i < 0 ? target : target.substring(0, i);
            target = i < 0 ? "/" : target.substring(i);
        }
        int q = target.indexOf('?');
        Map<String, String> p = new HashMap<>();
        if (q >= 0) form(target.substring(q + 1), p);
        if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
        String[] r = route(host.split(":")[0].toLowerCase() + decode(q < 0 ? target : target.substring(0, q)), p);
        byte[] b = r[2].getBytes(StandardCharsets.UTF_8);
        // Every reply closes the connection, so unlike a keep-alive HTTP/1.1 server, only one
        // request is served per socket.
        out.write((r[0] + "\r\nContent-Type: " + r[1] + "; charset=utf-8\r\nContent-Length: " + b.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(b);
        out.flush();
        conn.close();
    }

    static String[] route(String where, Map<String, String> p) {
        Store st = store;
        String act = p.getOrDefault("act", "");
        JsonObject j = null;
        if (where.startsWith("www.store-service.example/pay/")) {
            String page = st.payPage(where.substring(where.lastIndexOf('/') + 1));
            if (page != null) return new String[]{"HTTP/1.1 200 OK", "text/html", page};
        }
        switch (where) {
            case "www.store-service.example/mapi/index.php":
                j = st.mapi(act.isEmpty() ? p.getOrDefault("ctl", "") : act, p);
                break;
            case "www.store-service.example/shop.php":
            case "www.shop-server.example/shop.php":
                if (act.equals("check_appfield")) j = st.checkAppfield(p);
                else if (act.equals("send_password_phone")) j = st.sendPasswordPhone(p);
                break;
            case "www.shop.example/index.php":
                if (act.equals("merchantbonustobesent")) j = st.sendBonus(p);
                break;
            case "updates.example/App/update_android_test.xml":
                return new String[]{"HTTP/1.1 200 OK", "text/xml", st.updateXml()};
        }
        if (j != null) return new String[]{"HTTP/1.1 200 OK", "application/json", j.toString()};
        return new String[]{"HTTP/1.1 404 Not Found", "text/html", "<html><body>404</body></html>"};
    }
}
