/*
 * Stand-in for the update server (the real update API can't be had here), on the JDK's HTTP server
 * bound to loopback. "/update" answers {"status":1,"data":"<hex>"}, the published version's JSON
 * (VersionNum, FilePath, VersionDes, FileSize, IfMustUpdate) encrypted with AES/CBC/PKCS5Padding
 * under the key and IV the server was given; FilePath names the apk, which it serves too.
 */
package updateserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UpdateServer {
    private final HttpServer server;
    private final String key;
    private final String iv;
    private volatile JSONObject version;
    private volatile byte[] apk;

    public UpdateServer(int port, String key, String iv) throws IOException {
        this.key = key;
        this.iv = iv;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update", exchange -> answer(exchange, version == null
                ? "{\"status\":0,\"msg\":\"no version published\"}"
                : new JSONObject().fluentPut("status", 1).fluentPut("data", encrypt(version.toJSONString())).toJSONString()));
        server.createContext("/apk/", exchange -> send(exchange, apk == null ? 404 : 200, apk == null ? new byte[0] : apk));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** What "/update" answers from now on. */
    public void publish(String versionNum, String versionDes, boolean mustUpdate, byte[] apkFile) {
        apk = apkFile;
        version = new JSONObject()
                .fluentPut("VersionNum", versionNum)
                .fluentPut("FilePath", url("/apk/app-" + versionNum + ".apk"))
                .fluentPut("VersionDes", versionDes)
                .fluentPut("FileSize", (apkFile.length / 1024) + "KB")
                .fluentPut("IfMustUpdate", mustUpdate ? 1 : 0);
    }

    public void stop() {
        server.stop(0);
    }

    private String encrypt(String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
