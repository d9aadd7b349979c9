/*
 * Turns a list of doubles into a Base64 string. Each value becomes 8 big-endian bytes through
 * DataOutputStream, the whole block is gzip-compressed, and the result is encoded with Android's
 * Base64 DEFAULT flags, which insert line breaks.
 */
package com.dalratro.basesdk.export;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class DoubleListEncoder {

    private static byte[] gzipCompress(byte[] content) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream(content.length);

        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
        gzipOutputStream.write(content);
        // close finishes the deflate stream and writes the gzip trailer, so bos is read only after
        // it.
        gzipOutputStream.close();


        byte[] compressedContent = bos.toByteArray();

        bos.close();

        return compressedContent;

    }

    public static String encodeBase64(List<Double> doubles) {
        byte[] packedDoubles = packDoubles(doubles);
        return Base64.encodeToString(packedDoubles, Base64.DEFAULT);
    }

    private static byte[] packDoubles(List<Double> doubles) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(bos);

        // Unboxing each element requires a list with no null entries. For example, three values
        // give 24 bytes before compression.
        for (double d : doubles) {
            try {

                writer.writeDouble(d);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] doubleBytes = bos.toByteArray();

        try {
            return gzipCompress(doubleBytes);
        } catch (IOException e) {
            return new byte[1];
        }

    }
}
