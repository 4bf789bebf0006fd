/*
 * Gathers helpers for HTTP responses, URL paths, hashing and dates: readResponseBody turns an
 * OkHttp response into a string, inflating gzip bodies in memory, while the date helpers share
 * static SimpleDateFormat instances set up once in the static block. The ISO and plain date-time
 * formats are pinned to UTC, whereas the short formats and formatTimestamp follow the device
 * locale and default time zone. The parsing helpers fall back to 0 or the current time instead of
 * throwing, except parseDateTime, which passes its ParseException on.
 */
package net.evvotec.sync.encoding;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.path.PathUtils;

public class ResponseUtils {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Reads ISO-style text once parseDateTime has swapped the T for a space and stripped ".0Z",
     * and interprets it as UTC.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * The 'Z' is matched as a literal character, so the UTC zone set below supplies the offset
     * rather than the text.
     */
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private static final SimpleDateFormat shortDateFormat24 = new SimpleDateFormat("M/d/yyyy HH:mm", Locale.getDefault());
    private static final SimpleDateFormat shortDateFormat12 = new SimpleDateFormat("M/d/yyyy h:mm a", Locale.getDefault());

    static {
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Reads body of a response,
     * handling gzip compression
     *
     * @param response response
     * @return target body
     * @throws IOException
     */
    public static String readResponseBody(Response response) throws IOException {
        String result = "";

        // Only an exact "gzip" value triggers decompression; a missing header defaults to the
        // empty string, so equals never sees null.
        boolean gzip = response.header("Content-Encoding", "").equals("gzip");

        if (gzip) {
            ResponseBody body = response.body();

            // A length of -1 means unknown and passes; a known length above Integer.MAX_VALUE
            // cannot fit in one byte array.
            long contentLength = body.contentLength();
            if (contentLength > Integer.MAX_VALUE) {
                throw new IOException("Cannot buffer entire body for content length: " + contentLength);
            }

            byte[] bytes;
            BufferedSource source = body.source();
            try {
                bytes = source.readByteArray();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(source, e);
                }
            }
            kotlin.io.CloseableKt.closeFinally(source, null);

            int len = bytes.length;
            // A known length must match the bytes actually read, so a truncated body fails here
            // instead of during inflation.
            if (contentLength != -1 && contentLength != len) {
                throw new IOException("Content-Length (" + contentLength + ") and stream length (" + len + ") disagree");
            }
            // An empty gzip body leaves result as the empty string, because GZIPInputStream would
            // fail on input with no gzip header.
            if (bytes.length != 0 ) {
                ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                GZIPInputStream gzin = new GZIPInputStream(is);
                InputStreamReader reader = new InputStreamReader(gzin);
                BufferedReader in = new BufferedReader(reader);

                String readed;
                while ((readed = in.readLine()) != null) {
                    result += readed;
                }
                in.close();
                reader.close();
                gzin.close();
            }
        }
        else {
            result = response.body().string();
        }

        return result;
    }

    public static String encodeRelativeUrl(String urlPath) {
        String userRootPath = PathUtils.getUserRootPath();
        // Strips the user root prefix so only the path below it is encoded; with an empty root or
        // path nothing is removed.
        if (!TextUtils.isEmpty(urlPath) && !TextUtils.isEmpty((userRootPath)) && urlPath.startsWith(userRootPath)) {
            urlPath = urlPath.substring(userRootPath.length());
        }
        return Base64.encodeToString(urlPath.getBytes(), 16);
    }

    public static String sha256Hex(InputStream in) {
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            byte[] bytes = new byte[1024];
            // Reading stops when read returns -1 at end of stream, or 0; the stream is left open
            // for the caller.
            for (int byteCount = in.read(bytes); byteCount > 0; byteCount = in.read(bytes)) {
                digester.update(bytes, 0, byteCount);
            }
            byte[] hash = digester.digest();

            StringBuilder sb = new StringBuilder();
            for (byte aHash : hash) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
                // zero: byte 0x0A gives 266, "10a", then "0a".
                sb.append(Integer.toString((aHash & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        // Reached only when reading or the digest lookup failed, so callers get an empty string
        // instead of an exception.
        return "";
    }

    public static String formatTimestamp(long timestamp) {
        return DateUtils.formatDateTime(SyncAppManager.getAppContext(), timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String formatIsoDate(long timestamp) {
        return isoDateFormat.format(new Date(timestamp));
    }

    public static long parseIsoDate(String date) {
        try {
            // Every ".0" is removed before parsing, such as a fractional ".0" before the Z; empty
            // or null input yields 0, as does a parse failure.
            return !TextUtils.isEmpty(date) ? isoDateFormat.parse(date.replaceAll("\\.0", "")).getTime() : 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long parseDateTime(String datetime) throws ParseException {
        // Reshapes ISO text into the "yyyy-MM-dd HH:mm:ss" form that dateTimeFormat reads as UTC.
        datetime = datetime.replaceAll("T", " ").replace(".0Z", "");
        return dateTimeFormat.parse(datetime).getTime();
    }

    public static Long parseShortDate(String input) {
        //Try the format matching the device's clock setting first
        if (DateFormat.is24HourFormat(SyncAppManager.getAppContext())) {
            try {
                return shortDateFormat24.parse(input).getTime();
            } catch (ParseException e) {
                e.printStackTrace();

                //and if it fails, try parsing this string with the other format just in case
                try {
                    return shortDateFormat12.parse(input).getTime();
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            try {
                return shortDateFormat12.parse(input).getTime();
            } catch (ParseException e) {
                e.printStackTrace();

                //and if it fails, try parsing this string with the other format just in case
                try {
                    return shortDateFormat24.parse(input).getTime();
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // When neither format parses, the current time is returned, so callers cannot tell bad
        // input from the present moment.
        return System.currentTimeMillis();
    }
}
