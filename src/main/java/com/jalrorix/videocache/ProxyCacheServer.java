/*
 * Plays remote videos through a loopback HTTP server that also caches them. The constructor binds
 * a free port and runs an accept loop on a daemon thread; each connection gets its own thread in
 * serve. serve reads the request line and Range header, decodes the target URL made by
 * getProxyUrl, and picks serveFile when getCacheFile exists, else serveOrigin. serveOrigin copies
 * the origin's answer to the player and, when startsAtZero says it is the whole video, to a
 * temporary file. When the body is read to its end, that file is renamed to the cache file, and
 * trim then deletes the least recently used files.
 */
package com.jalrorix.videocache;

import com.jalrorix.util.Logger;
import com.jalrorix.util.MD5Util;
import com.jalrorix.util.network.NetWorkHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A small HTTP proxy on 127.0.0.1. The player asks it for http://127.0.0.1:port/<encoded url>.
 * It answers from the cached file once the whole video is there; until then it streams the
 * origin's answer to the player and, when that answer starts at byte 0, also writes it to a
 * temporary file that becomes the cached file when it reaches the end.
 */
public class ProxyCacheServer {
    private static final String TAG = "ProxyCacheServer";
    /**
     * Past this size the least recently used files are deleted.
     */
    private static final long MAX_CACHE_SIZE = 200L * 1024 * 1024;
    /**
     * Matches "bytes=500-" and "bytes=500-999"; a suffix range such as "bytes=-500" does not
     * match, so serveFile sends that request the whole file with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /**
     * Only accepts a Content-Range that starts at byte 0; startsAtZero then checks that it also
     * reaches the last byte.
     */
    private static final Pattern WHOLE_RANGE = Pattern.compile("bytes 0-(\\d+)/(\\d+)");

    private final File cacheDir;
    /**
     * Stays null when binding failed, and getProxyUrl then hands back the original URL.
     */
    private ServerSocket serverSocket;

    ProxyCacheServer(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
        try {
            // Port 0 lets the system pick a free port, and binding to the loopback address only
            // takes connections from the same device.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(this::acceptConnections, TAG);
            // Daemon threads do not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            Logger.e(e, "proxy cache server not started");
        }
    }

    /**
     * The local URL that plays url through the cache; url itself when the server did not start.
     */
    public String getProxyUrl(String url) {
        if (serverSocket == null)
            return url;
        try {
            // Encoding makes the whole URL one path segment, and serve decodes it back after
            // dropping the leading slash.
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Where the whole video of url is kept; it exists only once a download reached the end.
     */
    public File getCacheFile(String url) {
        // The name is the MD5 of the URL, so the same URL always maps to the same file.
        return new File(cacheDir, MD5Util.md5(url));
    }

    private void acceptConnections() {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                // One thread per connection lets a player's parallel range requests run together.
                Thread thread = new Thread(() -> serve(socket), TAG);
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // accept fails once the socket is closed or broken, and this ends the loop for
                // good.
                Logger.e(e, "proxy cache server stopped");
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            // ISO-8859-1 maps each header byte to one char.
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null)
                return;
            String range = null;
            // The headers end at the first empty line; Range is the only one kept, matched without
            // regard to case.
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.regionMatches(true, 0, "Range:", 0, 6))
                    range = line.substring(6).trim();
            }
            // "GET /<encoded url> HTTP/1.1"
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            File file = getCacheFile(url);
            // The cache file only appears through a rename after a complete download, so a partly
            // written video is never served from here.
            if (file.exists()) {
                serveFile(file, range, s.getOutputStream());
            } else {
                serveOrigin(url, range, file, s.getOutputStream());
            }
        } catch (IOException | RuntimeException e) {
            // The player closes connections it no longer needs, e.g. when it seeks.
            Logger.d(TAG, "connection ended: " + e);
        }
    }

    private void serveFile(File file, String range, OutputStream out) throws IOException {
        // Marks the file as recently used, which keeps it back in trim's oldest-first deletion.
        file.setLastModified(System.currentTimeMillis());
        long length = file.length();
        long start = 0;
        long end = length - 1;
        Matcher m = range == null ? null : RANGE.matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty())
                end = Math.min(end, Long.parseLong(m.group(2)));
            // With a 1000-byte file, "bytes=1000-" gives start 1000 past end 999, so the answer is
            // 416.
            if (start > end) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
        }
        String head = (partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + length
                : "HTTP/1.1 200 OK") + "\r\nContent-Type: video/mp4\r\nAccept-Ranges: bytes\r\nContent-Length: "
                + (end - start + 1) + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            int read;
            // Each read is capped at the bytes left, so no more than the range is sent.
            while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, read);
                left -= read;
            }
        }
        out.flush();
    }

    private void serveOrigin(String url, String range, File file, OutputStream out) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (range != null)
            request.header("Range", range);
        // Going through the shared client means the interceptor adds the User-Agent and the
        // session cookie, and switches to https where configured.
        try (Response response = NetWorkHelper.getOkHttpClient().newCall(request.build()).execute()) {
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.code()).append(' ')
                    .append(response.message()).append("\r\n");
            // Only these four headers reach the player; all others from the origin are dropped.
            for (String name : new String[]{"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"}) {
                String value = response.header(name);
                if (value != null)
                    head.append(name).append(": ").append(value).append("\r\n");
            }
            out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            // createTempFile gives each download its own name, so two downloads of one URL never
            // write the same file.
            File tmp = startsAtZero(response) ? File.createTempFile(file.getName(), ".download", cacheDir) : null;
            try (InputStream in = response.body().byteStream();
                 OutputStream cache = tmp == null ? null : new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    if (cache != null)
                        cache.write(buffer, 0, read);
                }
                out.flush();
            } catch (IOException e) {
                if (tmp != null)
                    tmp.delete();
                throw e;
            }
            // The body was read to its end, so the temporary file holds the whole video.
            if (tmp != null && tmp.renameTo(file))
                trim();
        }
    }

    /**
     * True for a 200 answer, and for a 206 one that runs from byte 0 to the end.
     */
    private static boolean startsAtZero(Response response) {
        // A 200 answer carries the whole body.
        if (response.code() == 200)
            return true;
        String contentRange = response.header("Content-Range");
        Matcher m = contentRange == null ? null : WHOLE_RANGE.matcher(contentRange);
        // "bytes 0-999/1000" passes, because 999 + 1 equals 1000; "bytes 0-499/1000" fails.
        return response.code() == 206 && m != null && m.matches()
                && Long.parseLong(m.group(1)) + 1 == Long.parseLong(m.group(2));
    }

    /**
     * Synchronized so that two downloads finishing together do not both delete from one listing.
     */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        long total = 0;
        // The total also counts temporary .download files still being written.
        for (File f : files)
            total += f.length();
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        // Deletes the oldest files until the total is at most 200 MiB; a 250 MiB total loses files
        // until at least 50 MiB is gone.
        for (int i = 0; i < files.length && total > MAX_CACHE_SIZE; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
