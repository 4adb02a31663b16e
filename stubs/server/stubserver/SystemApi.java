// Stand-in for the backend's app-version and feedback endpoints: answers member/app/version from the settings in
// stubs/server.properties (app.version, app.desc, app.apk), serves the APK file they name under /download/, and
// keeps the feedback comments the app sends.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SystemApi {
    static final String DOWNLOAD = "/download/";

    private final StubServer server;
    /** The newest app version offered, its notes and the APK file served for it. */
    public String version, desc, apk;
    /** "phone: comment" of each feedback received. */
    public final List<String> feedback = new ArrayList<>();

    SystemApi(StubServer server) throws IOException {
        this.server = server;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/server.properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        version = p.getProperty("app.version");
        desc = p.getProperty("app.desc", "");
        apk = p.getProperty("app.apk");
    }

    JsonObject version(String host) {
        JsonObject o = new JsonObject();
        o.addProperty("value", version);
        o.addProperty("desc", desc);
        o.addProperty("download_url", "http://" + host + DOWNLOAD + new File(apk).getName());
        return server.ok(o);
    }

    JsonObject feedback(StubServer.Account a, Map<String, String> q) {
        String comment = q.get("comment");
        if (comment == null || comment.trim().isEmpty()) return server.fail("反馈内容不能为空");
        feedback.add(a.user.get("id").getAsString() + ": " + comment);
        return server.ok("提交成功");
    }

    /** Sends the APK file when the path names it, else 404. */
    void serve(HttpExchange ex, String path) throws IOException {
        File f = new File(apk);
        if (f.isFile() && path.equals(DOWNLOAD + f.getName()))
            StubServer.reply(ex, 200, Files.readAllBytes(f.toPath()), "application/vnd.android.package-archive");
        else StubServer.reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
    }
}
