/*
 * Gzip plus Base64 for request and response payloads; chunked output is split into MIME lines.
 */
package kd.bos.inte.service.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    /**
     * Defaults to chunked output, which uses the MIME encoder and breaks the Base64 text into
     * lines of at most 76 characters separated by CRLF.
     */
    public static String compress(String text, String charset) throws IOException {
        return compress(text, charset, true);
    }

    public static String compress(String text, String charset, boolean chunked) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream must be closed before the buffer is read, because closing writes the
        // gzip trailer; reading it inside the try would give a truncated stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(charset));
        }
        return (chunked ? Base64.getMimeEncoder() : Base64.getEncoder()).encodeToString(out.toByteArray());
    }

    public static String uncompress(String base64, String charset) throws IOException {
        // The MIME decoder skips line separators, so it reads both chunked and unchunked output
        // from compress.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))) {
            return new String(in.readAllBytes(), charset);
        }
    }
}
