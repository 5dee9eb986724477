package standin.media;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Shared by the player stand-ins (Aliyun player, Agora media player): the length of the WAV
 * media the stand-in server serves, read from its header.
 */
public final class WavFile {
    private WavFile() {
    }

    /**
     * The media's length in ms from its WAV header, or -1 when it is not a WAV file. Only the
     * header is read.
     */
    public static long duration(String url, int timeout) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try (InputStream in = connection.getInputStream()) {
            return duration(in);
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Walks the RIFF chunks up to "data": the duration is the data size over the byte rate
     * given in "fmt ".
     */
    private static long duration(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(in));
        try {
            if (!"RIFF".equals(readId(data))) {
                return -1;
            }
            readLittleEndian(data);
            if (!"WAVE".equals(readId(data))) {
                return -1;
            }
            long byteRate = 0;
            while (true) {
                String chunk = readId(data);
                long size = readLittleEndian(data);
                if ("fmt ".equals(chunk) && size >= 16) {
                    // audio format (2 bytes), channels (2), sample rate (4), then the byte rate
                    skip(data, 8);
                    byteRate = readLittleEndian(data);
                    skip(data, size - 12 + (size & 1));
                } else if ("data".equals(chunk)) {
                    return byteRate > 0 ? size * 1000 / byteRate : -1;
                } else {
                    skip(data, size + (size & 1));
                }
            }
        } catch (EOFException e) {
            return -1;
        }
    }

    private static String readId(DataInputStream data) throws IOException {
        byte[] id = new byte[4];
        data.readFully(id);
        return new String(id, StandardCharsets.US_ASCII);
    }

    private static long readLittleEndian(DataInputStream data) throws IOException {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (long) data.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    private static void skip(DataInputStream data, long count) throws IOException {
        while (count > 0) {
            int skipped = data.skipBytes((int) Math.min(count, 8192));
            if (skipped <= 0) {
                data.readByte();
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
