/*
 * Static byte helpers: zlib inflation, turning a Base64 string back into UTF-8 text through
 * decompress, and rendering bytes as uppercase hex. The decoding methods return null on the
 * failures they catch.
 */
package com.jalvavo.speedtest.netmaster.codec;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class Codec {
    private static final String TAG = Codec.class.getSimpleName();

    /**
     * Inflates the input in 1024-byte chunks until the stream reports its end. Malformed data is
     * logged and yields null instead of partial output.
     */
    public static byte[] decompress(byte[] data) {
        boolean error = false;

        Inflater decompresser = new Inflater();
        decompresser.setInput(data);

        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!decompresser.finished()) {
            try {
                int i = decompresser.inflate(buf);
                // Only the i bytes produced by this call are written.
                o.write(buf, 0, i);
            } catch (DataFormatException e) {
                Log.e(TAG, "", e);
                error = true;
                break;
            }
        }

        // end() frees the Inflater's native resources on both the success and the error path.
        decompresser.end();
        return error ? null : o.toByteArray();
    }

    private static boolean isValid(byte[] data) {
        return true;
    }

    // Base64-decodes the string, inverts every byte and inflates the result.
    public static String decodeString(String s) {
        String result = null;

        byte[] src = null;
        try {
            // An encoding failure returns null before any decoding starts.
            src = s.getBytes("utf-8");
        } catch (Exception e) {
            return null;
        }

        if (isValid(src)) {
            // Base64.DEFAULT accepts line breaks. Input that is not valid Base64 throws
            // IllegalArgumentException, which is not caught here.
            byte[] bytes = Base64.decode(src, Base64.DEFAULT);

            byte[] bytes2 = new byte[bytes.length];
            for (int i = 0; i < bytes2.length; i++) {
                bytes2[i] = (byte) (bytes[i] ^ 0xFF);
            }

            byte[] buf = decompress(bytes2);
            try {
                // When decompress returned null, this throws NullPointerException, which is
                // caught, so the method returns null.
                result = new String(buf, "utf-8");
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static String toHex(byte[] buffer) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hex = new char[2 * buffer.length];
        for (int i = 0; i < buffer.length; i++) {
            // Masking makes the byte unsigned, so -1 becomes 255 and "FF" instead of a negative
            // index. For 0x3C, 60 >>> 4 is 3 and 60 & 0xF is 12, which gives "3C".
            int v = buffer[i] & 0xFF;

            hex[i * 2] = hexDigits[v >>> 4];
            hex[i * 2 + 1] = hexDigits[v & 0xF];
        }

        return new String(hex);
    }

}
