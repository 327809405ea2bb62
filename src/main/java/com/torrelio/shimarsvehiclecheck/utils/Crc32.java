/*
 * Computes a file's CRC32 by streaming it in 8192-byte chunks, so the file is never held in memory
 * whole.
 */
package com.torrelio.shimarsvehiclecheck.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class Crc32 {
    /**
     * The CRC32 of the file's bytes.
     */
    public static long file(File file) throws IOException {
        CRC32 crc32 = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Only len bytes are fed, since the last read may fill only part of the buffer.
                crc32.update(buffer, 0, len);
            }
        }
        return crc32.getValue();
    }
}
