/*
 * Fetches an HLS playlist, following a master playlist to its highest-bandwidth variant, and
 * parses the media segments together with their AES-128 key URIs and IVs. Each segment is
 * downloaded, decrypted if needed and stored as a numbered .ts file in dest_path + ".parts".
 * Segments already on disk are skipped, so a rerun resumes where the last one stopped. After the
 * last segment, the parts are joined in index order into dest_path and the folder is deleted. Keys
 * are fetched once per URI and cached for the task's lifetime.
 */
package me.vd.lib.download.model.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.vd.lib.download.BrowserDownloadTask;
import me.vd.lib.download.utils.FileUtil;
import okhttp3.HttpUrl;
import okhttp3.Response;

/** Downloads an HLS playlist: its segments one by one into a parts folder, then joined in order into one file. */
public class HLSDownloadTask extends AbstractDownloadTask {

    /**
     * One media line of the playlist: its resolved URL, plus the key URI and explicit IV in force
     * at that line (null when unencrypted or when no IV is given). It also holds its media
     * sequence number, which serves as the IV when none is given.
     */
    private static class Segment {
        String url, keyUrl;
        byte[] iv;
        long sequence;
    }

    /**
     * Key bytes by key URI, so segments that share a key fetch it only once.
     */
    private final Map<String, byte[]> keys = new HashMap<>();

    public HLSDownloadTask(BrowserDownloadTask model) {
        super(model);
    }

    /**
     * The folder is derived from dest_path alone, so a later task with the same destination finds
     * the parts of an earlier run.
     */
    public File getPartsDir() {
        return new File(model.dest_path + ".parts");
    }

    @Override
    protected void download(int gen) throws Exception {
        String url = model.source_url;
        String playlist = fetchText(url, gen);
        // A master playlist lists variants, not segments. It is replaced by the chosen variant's
        // playlist, whose URL then becomes the base for resolving relative entries.
        if (playlist.contains("#EXT-X-STREAM-INF")) {
            url = bestVariant(url, playlist);
            playlist = fetchText(url, gen);
        }
        List<Segment> segments = parse(url, playlist);
        if (segments.isEmpty()) throw new IOException("empty playlist");
        File parts = getPartsDir();
        parts.mkdirs();
        // The counters restart on every run; parts already on disk are added back below by their
        // size.
        model.segment_total = segments.size();
        model.segment_done = 0;
        model.bytes_transferred = 0;
        for (int i = 0; i < segments.size(); i++) {
            File part = new File(parts, i + ".ts");
            // Only a completed rename creates i.ts, so an existing part is a whole segment and is
            // not fetched again.
            if (!part.exists()) {
                checkCurrent(gen);
                byte[] data = fetch(segments.get(i).url, gen);
                data = decrypt(segments.get(i), data, gen);
                // The segment is written to a .tmp file and then renamed, so a run stopped
                // mid-write leaves no .ts that looks complete.
                File tmp = new File(parts, i + ".tmp");
                try (OutputStream out = new FileOutputStream(tmp)) {
                    out.write(data);
                }
                if (!tmp.renameTo(part)) throw new IOException("cannot keep segment " + i);
                countBytes(data.length);
            } else {
                // Stored segments count toward bytes_transferred by their size on disk.
                model.bytes_transferred += part.length();
            }
            model.segment_done = i + 1;
            // The total is estimated from the average size so far: 3 of 10 segments holding 6 MB
            // gives 6 * 10 / 3 = 20 MB.
            model.bytes_total = model.bytes_transferred * model.segment_total / model.segment_done;
            reportProgress(gen, System.currentTimeMillis());
        }
        File dest = new File(model.dest_path);
        // Parts are concatenated by index, which is playlist order, not by file name order.
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[64 * 1024];
            for (int i = 0; i < segments.size(); i++) {
                try (InputStream in = new FileInputStream(new File(parts, i + ".ts"))) {
                    int n;
                    while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                }
            }
        }
        FileUtil.deleteRecursively(parts);
        // Once joined, both counters become the real size of the output file.
        model.bytes_total = model.bytes_transferred = dest.length();
    }

    private byte[] fetch(String url, int gen) throws IOException {
        try (Response r = execute(request(url).build(), gen)) {
            // Any non-2xx status fails the whole task; the body is read fully into memory.
            if (!r.isSuccessful() || r.body() == null) throw new IOException("HTTP " + r.code() + " for " + url);
            return r.body().bytes();
        }
    }

    private String fetchText(String url, int gen) throws IOException {
        return new String(fetch(url, gen), "UTF-8");
    }

    /**
     * Entries are resolved against the playlist URL, so relative segment and key paths work. A
     * reference that cannot be resolved becomes an IOException.
     */
    private static String resolve(String base, String ref) throws IOException {
        HttpUrl url = HttpUrl.get(base).resolve(ref.trim());
        if (url == null) throw new IOException("bad playlist entry " + ref);
        return url.toString();
    }

    /**
     * Returns the value of NAME= in a tag line. A quoted value runs to the next quote (or to the
     * line end when unclosed), and a plain value runs to the next comma. For example,
     * METHOD=AES-128,URI="k.bin" yields AES-128 and k.bin. The first substring match of name=
     * wins.
     */
    private static String attribute(String line, String name) {
        int i = line.indexOf(name + "=");
        if (i < 0) return null;
        int start = i + name.length() + 1;
        if (start < line.length() && line.charAt(start) == '"') {
            int end = line.indexOf('"', start + 1);
            return end < 0 ? line.substring(start + 1) : line.substring(start + 1, end);
        }
        int end = line.indexOf(',', start);
        return end < 0 ? line.substring(start) : line.substring(start, end);
    }

    /**
     * For each #EXT-X-STREAM-INF line, the URI is the next non-blank line that is not a tag. Only
     * a strictly larger BANDWIDTH replaces the best, so the first of equal variants stays; a
     * missing BANDWIDTH counts as 0.
     */
    private static String bestVariant(String base, String playlist) throws IOException {
        String best = null;
        long bestBandwidth = -1;
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("#EXT-X-STREAM-INF")) continue;
            String bw = attribute(lines[i], "BANDWIDTH");
            long bandwidth = bw == null ? 0 : Long.parseLong(bw.trim());
            for (int j = i + 1; j < lines.length; j++) {
                String next = lines[j].trim();
                if (next.isEmpty() || next.startsWith("#")) continue;
                if (bandwidth > bestBandwidth) {
                    bestBandwidth = bandwidth;
                    best = next;
                }
                break;
            }
        }
        if (best == null) throw new IOException("no variant in playlist");
        return resolve(base, best);
    }

    /**
     * Tags set state for the URI lines that follow: the media sequence seeds a counter that rises
     * by one per segment, #EXT-X-KEY sets or clears the key, and each #EXTINF duration adds to
     * total_time (in milliseconds). Any method other than NONE or AES-128 stops the task.
     */
    private List<Segment> parse(String base, String playlist) throws IOException {
        List<Segment> segments = new ArrayList<>();
        long sequence = 0;
        double seconds = 0;
        String keyUrl = null;
        byte[] iv = null;
        for (String raw : playlist.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                sequence = Long.parseLong(line.substring(22).trim());
            } else if (line.startsWith("#EXTINF:")) {
                String d = line.substring(8);
                int comma = d.indexOf(',');
                seconds += Double.parseDouble((comma < 0 ? d : d.substring(0, comma)).trim());
            } else if (line.startsWith("#EXT-X-KEY:")) {
                String method = attribute(line, "METHOD");
                if ("NONE".equals(method)) {
                    keyUrl = null;
                } else if ("AES-128".equals(method)) {
                    keyUrl = resolve(base, attribute(line, "URI"));
                    String ivText = attribute(line, "IV");
                    // The first two characters (the 0x prefix) are dropped, and the rest is read
                    // as an unsigned hex number.
                    iv = ivText == null ? null : toIv(new BigInteger(ivText.substring(2), 16));
                } else {
                    throw new IOException("unsupported HLS encryption " + method);
                }
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                Segment s = new Segment();
                s.url = resolve(base, line);
                s.keyUrl = keyUrl;
                s.iv = iv;
                s.sequence = sequence++;
                segments.add(s);
            }
        }
        model.total_time = (long) (seconds * 1000);
        return segments;
    }

    /**
     * Packs the number big-endian into 16 bytes. toByteArray can add a leading zero sign byte,
     * giving 17 bytes for a 128-bit value with the top bit set; taking the last 16 bytes drops it.
     * Shorter values are left-padded with zeros, so sequence 5 becomes 15 zero bytes followed by
     * 0x05.
     */
    private static byte[] toIv(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] iv = new byte[16];
        int n = Math.min(16, raw.length);
        System.arraycopy(raw, raw.length - n, iv, 16 - n, n);
        return iv;
    }

    private byte[] decrypt(Segment s, byte[] data, int gen) throws Exception {
        if (s.keyUrl == null) return data;
        byte[] key = keys.get(s.keyUrl);
        if (key == null) {
            key = fetch(s.keyUrl, gen);
            keys.put(s.keyUrl, key);
        }
        // Without an explicit IV, the segment's media sequence number is the IV, as the HLS format
        // prescribes. CBC decryption with PKCS5 removes the padding.
        byte[] iv = s.iv != null ? s.iv : toIv(BigInteger.valueOf(s.sequence));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
