package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The files the app fetches: images (a solid PNG, its colour from the name), media (a WAV of
 * the length in its "ms" query, 30 s if none) and the upgrade APK.
 */
class FileRoutes {
    static void register(StandInServer s) {
        s.routePrefix("GET", "/files/", req -> {
            String name = req.path.substring("/files/".length());
            if (name.endsWith(".wav")) {
                return new StandInServer.Raw(wav(req.intParam("ms", 30000)), "audio/wav");
            }
            if (name.endsWith(".apk")) {
                // The upgrade download is 256 KiB of patterned bytes, not a ZIP-format APK, so
                // Android's package installer cannot parse it as an installable upgrade.
                byte[] apk = new byte[256 * 1024];
                for (int i = 0; i < apk.length; i++) {
                    apk[i] = (byte) (i * 31);
                }
                return new StandInServer.Raw(apk, "application/vnd.android.package-archive");
            }
            return new StandInServer.Raw(png(name.hashCode()), "image/png");
        });
    }

    /** A silent 8-bit mono WAV at 1 kHz: its header gives the length. */
    static byte[] wav(int ms) {
        int rate = 1000;
        int samples = (int) ((long) ms * rate / 1000);
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) 128);
        }
        return b.array();
    }

    /** A 64x64 PNG of one colour. */
    static byte[] png(int seed) {
        int w = 64;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (seed >> 16 | 0x40);
                raw[row + 2 + x * 3] = (byte) (seed >> 8 | 0x40);
                raw[row + 3 + x * 3] = (byte) (seed | 0x40);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        int n = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        byte[] idat = new byte[n];
        System.arraycopy(buffer, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes();
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
