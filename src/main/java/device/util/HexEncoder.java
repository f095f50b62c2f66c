package device.util;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HexEncoder {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex of the bytes, two digits each.
     */
    public static String encode(byte[] data) {
        // Two characters per byte.
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits the shift keeps for negative bytes; byte 0xAB gives 'a'
            // then 'b'.
            out[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX_DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Text longer than max becomes its first head characters, "..." and its last tail characters;
     * shorter text and null are returned as they are.
     */
    public static String abbreviate(String text, int max, int head, int tail) {
        // Also unchanged when head plus tail would cover the text. Example: 20 characters, max 10,
        // head 3, tail 4 give 3 + "..." + 4 = 10 characters.
        if (text == null || text.length() <= max || head + tail >= text.length()) {
            return text;
        }
        return text.substring(0, head) + "..." + text.substring(text.length() - tail);
    }

    /**
     * true when the network is up and a HEAD request to url answers HTTP 200.
     */
    public static boolean isAvailable(Context context, String url) {
        if (!IntentHelper.isNetworkAvailable(context)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            // Connecting and reading may each take up to 4 seconds.
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(4000);
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException | ClassCastException e) {
            return false;
        } finally {
            if (conn != null) {
                // Released on every path, failed ones included.
                conn.disconnect();
            }
        }
    }
}
