// Stands in for the outside web services the browser calls: search suggestions, the TikTok item API, Vimeo's player config, pages, media files and HLS.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class WebStubs {

    static final long DEFAULT_MEDIA_SIZE = 256 * 1024;
    static final int TS_PACKET = 188, SEGMENT_PACKETS = 1000;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final StubServer s;

    WebStubs(StubServer s) {
        this.s = s;
    }

    void handle(StubServer.Req r) throws IOException {
        String p = r.path;
        Matcher m;
        if (p.equals("/complete/search")) suggest(r);
        else if (p.equals("/aweme/v1/aweme/detail/") || p.equals("/aweme/v1/aweme/detail")) tiktok(r);
        else if ((m = Pattern.compile("/video/(\\d+)/config").matcher(p)).matches()) vimeo(r, m.group(1));
        else if (p.equals("/") || p.startsWith("/pages/")) page(r, p.equals("/") ? "index.html" : p.substring(7));
        else if (p.startsWith("/media/")) media(r, p.substring(7), r.query.containsKey("size") ? Long.parseLong(r.q("size")) : DEFAULT_MEDIA_SIZE);
        else if ((m = Pattern.compile("/hls/([^/]+)/(master|index)\\.m3u8").matcher(p)).matches()) playlist(r, m.group(2));
        else if ((m = Pattern.compile("/hls/([^/]+)/seg(\\d+)\\.ts").matcher(p)).matches()) media(r, m.group(1) + "_" + m.group(2) + ".ts", (long) TS_PACKET * SEGMENT_PACKETS);
        else if (p.startsWith("/favicon/")) favicon(r);
        else StubServer.send(r.ex, 404, "text/plain", ("not found: " + p).getBytes(StandardCharsets.UTF_8));
    }

    /** Firefox suggestion format: [query, [words of suggest.txt that start with the query]]. */
    private void suggest(StubServer.Req r) throws IOException {
        String q = r.q("q").toLowerCase(Locale.ROOT).trim();
        JsonArray words = new JsonArray();
        for (String w : Files.readAllLines(new File(s.dataDir, "suggest.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!q.isEmpty() && !w.isBlank() && w.toLowerCase(Locale.ROOT).startsWith(q) && words.size() < 10) words.add(w.trim());
        }
        JsonArray out = new JsonArray();
        out.add(r.q("q"));
        out.add(words);
        s.json(r, out);
    }

    /** The item's play address (no watermark) and download address (watermarked), both media files of this server. */
    private void tiktok(StubServer.Req r) throws IOException {
        String id = r.q("aweme_id");
        JsonObject out = new JsonObject();
        if (!id.matches("\\d+")) {
            out.addProperty("status_code", 2053);
            out.addProperty("status_msg", "item not found");
            s.json(r, out);
            return;
        }
        JsonObject video = new JsonObject();
        video.add("play_addr", urlList(s.baseUrl + "media/tiktok_" + id + ".mp4"));
        video.add("download_addr", urlList(s.baseUrl + "media/tiktok_" + id + "_watermark.mp4"));
        JsonObject detail = new JsonObject();
        detail.addProperty("aweme_id", id);
        detail.addProperty("desc", "item " + id);
        detail.add("video", video);
        out.addProperty("status_code", 0);
        out.add("aweme_detail", detail);
        s.json(r, out);
    }

    private static JsonObject urlList(String url) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(url);
        o.add("url_list", a);
        return o;
    }

    /** Player config with one progressive MP4 per quality. */
    private void vimeo(StubServer.Req r, String id) throws IOException {
        JsonArray progressive = new JsonArray();
        for (int h : new int[]{720, 360, 240}) {
            JsonObject f = new JsonObject();
            f.addProperty("url", s.baseUrl + "media/vimeo_" + id + "_" + h + "p.mp4?size=" + h * 1024L);
            f.addProperty("mime", "video/mp4");
            f.addProperty("fps", 25);
            f.addProperty("quality", h + "p");
            f.addProperty("width", h * 16 / 9);
            f.addProperty("height", h);
            progressive.add(f);
        }
        JsonObject files = new JsonObject();
        files.add("progressive", progressive);
        JsonObject request = new JsonObject();
        request.add("files", files);
        JsonObject video = new JsonObject();
        video.addProperty("id", Long.parseLong(id));
        video.addProperty("title", "video " + id);
        JsonObject out = new JsonObject();
        out.add("request", request);
        out.add("video", video);
        s.json(r, out);
    }

    private void page(StubServer.Req r, String name) throws IOException {
        File f = new File(new File(s.dataDir, "pages"), name);
        if (name.contains("..") || !f.isFile()) {
            StubServer.send(r.ex, 404, "text/plain", ("no page " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = StubServer.read(f).replace("{{base}}", s.baseUrl);
        StubServer.send(r.ex, 200, type(name) + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void playlist(StubServer.Req r, String kind) throws IOException {
        int n = r.query.containsKey("segments") ? Integer.parseInt(r.q("segments")) : 5;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (kind.equals("master")) {
            b.append("#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nindex.m3u8?segments=").append(n).append('\n');
        } else {
            b.append("#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < n; i++) b.append("#EXTINF:4.0,\nseg").append(i).append(".ts\n");
            b.append("#EXT-X-ENDLIST\n");
        }
        StubServer.send(r.ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Generated bytes of the given size, with a header fitting the extension; answers HEAD and single Range requests. */
    private void media(StubServer.Req r, String name, long size) throws IOException {
        long from = 0, to = size - 1;
        int code = 200;
        String range = r.header("Range");
        Matcher m = RANGE.matcher(range.trim());
        if (!range.isEmpty() && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) from = Math.max(0, size - Long.parseLong(m.group(2)));
            else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from >= size || from > to) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                StubServer.send(r.ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        long len = to - from + 1;
        r.ex.getResponseHeaders().set("Content-Type", type(name));
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        r.ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(name.hashCode()) + "-" + size + "\"");
        if (r.method.equals("HEAD")) {
            r.ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            r.ex.sendResponseHeaders(code, -1);
            return;
        }
        r.ex.sendResponseHeaders(code, len);
        byte[] head = header(name);
        int seed = name.hashCode();
        byte[] buf = new byte[64 * 1024];
        try (OutputStream os = r.ex.getResponseBody()) {
            for (long pos = from; pos <= to; ) {
                int n = (int) Math.min(buf.length, to - pos + 1);
                for (int i = 0; i < n; i++, pos++) buf[i] = byteAt(head, seed, pos, name.endsWith(".ts"));
                os.write(buf, 0, n);
            }
        }
    }

    private static byte byteAt(byte[] head, int seed, long pos, boolean ts) {
        // Only the 0x47 sync byte at the start of each 188-byte packet matches MPEG-TS; in a real
        // segment the following bytes form a packet header and payload, but here they are filler.
        if (ts && pos % TS_PACKET == 0) return 0x47;
        if (!ts && pos < head.length) return head[(int) pos];
        return (byte) (seed + pos * 31 + (pos >> 9));
    }

    private static byte[] header(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        // MP4 and M4A bodies begin with just a 24-byte ftyp box followed by filler, so unlike a
        // real file they contain no moov or mdat boxes.
        if (n.endsWith(".mp4") || n.endsWith(".m4a")) return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        if (n.endsWith(".mp3")) return new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
        if (n.endsWith(".webm") || n.endsWith(".mkv")) return new byte[]{0x1a, 0x45, (byte) 0xdf, (byte) 0xa3};
        return new byte[0];
    }

    private void favicon(StubServer.Req r) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = r.path.hashCode() & 0x7f7f7f | 0x404040;
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StubServer.send(r.ex, 200, "image/png", out.toByteArray());
    }

    static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "html": case "htm": return "text/html";
            case "js": return "application/javascript";
            case "css": return "text/css";
            case "json": return "application/json";
            case "mp4": return "video/mp4";
            case "webm": return "video/webm";
            case "mkv": return "video/x-matroska";
            case "ts": return "video/mp2t";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "apk": return "application/vnd.android.package-archive";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }
}
