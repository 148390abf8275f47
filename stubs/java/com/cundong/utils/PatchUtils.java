// Stand-in for PatchUtils (com.cundong.utils), whose native code applies a bsdiff patch. This one does it in
// Java: it reads the BSDIFF40 patch (bzip2 blocks read with commons-compress) and writes the new file.
// Returns 0 on success and -1 on failure, as the native call did.
package com.cundong.utils;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class PatchUtils {

    public static int patch(String oldApkPath, String newApkPath, String patchPath) {
        try {
            byte[] oldData = Files.readAllBytes(new File(oldApkPath).toPath());
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            byte[] newData = apply(oldData, patch);
            OutputStream out = new FileOutputStream(newApkPath);
            try {
                out.write(newData);
            } finally {
                out.close();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    static byte[] apply(byte[] old, byte[] patch) throws IOException {
        if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
            throw new IOException("not a bsdiff patch");
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                || 32 + ctrlLen + diffLen > patch.length) {
            throw new IOException("corrupt patch header");
        }
        int diffStart = (int) (32 + ctrlLen);
        int extraStart = (int) (diffStart + diffLen);
        DataInputStream ctrl = block(patch, 32, (int) ctrlLen);
        DataInputStream diff = block(patch, diffStart, (int) diffLen);
        DataInputStream extra = block(patch, extraStart, patch.length - extraStart);

        byte[] out = new byte[(int) newSize];
        byte[] word = new byte[8];
        long oldPos = 0;
        int newPos = 0;
        try {
            while (newPos < newSize) {
                long[] c = new long[3];
                for (int i = 0; i < 3; i++) {
                    ctrl.readFully(word);
                    c[i] = offtin(word, 0);
                }
                if (c[0] < 0 || c[1] < 0 || newPos + c[0] > newSize) {
                    throw new IOException("corrupt patch");
                }
                diff.readFully(out, newPos, (int) c[0]);
                for (int i = 0; i < c[0]; i++) {
                    long o = oldPos + i;
                    if (o >= 0 && o < old.length) {
                        out[newPos + i] += old[(int) o];
                    }
                }
                newPos += (int) c[0];
                oldPos += c[0];
                if (newPos + c[1] > newSize) {
                    throw new IOException("corrupt patch");
                }
                extra.readFully(out, newPos, (int) c[1]);
                newPos += (int) c[1];
                oldPos += c[2];
            }
        } finally {
            ctrl.close();
            diff.close();
            extra.close();
        }
        return out;
    }

    private static DataInputStream block(byte[] patch, int start, int len) throws IOException {
        InputStream in = new ByteArrayInputStream(Arrays.copyOfRange(patch, start, start + len));
        return new DataInputStream(new BZip2CompressorInputStream(in));
    }

    // bsdiff stores each number as 8 bytes, little-endian magnitude with the sign in the top bit.
    private static long offtin(byte[] b, int off) {
        long y = b[off + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[off + i] & 0xFF);
        }
        return (b[off + 7] & 0x80) != 0 ? -y : y;
    }
}
