package com.torrelio.shimarsvehiclecheck;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Pictures of QR codes made for the tests. */
class Pictures {
    private static final int SIZE = 200;
    private static final int GAP = 40;

    /** A payload whose symbol holds the text's Shift_JIS bytes, as the certificates' codes do. */
    static String sjis(String text) {
        return new String(text.getBytes(Charset.forName("Shift_JIS")), StandardCharsets.ISO_8859_1);
    }

    /** QR codes of the payloads side by side, black on white; each char of a payload is one byte. */
    static BufferedImage qrCodes(String... payloads) throws Exception {
        BufferedImage image = new BufferedImage(GAP + payloads.length * (SIZE + GAP), SIZE + 2 * GAP, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < payloads.length; i++) {
            BitMatrix matrix = new QRCodeWriter().encode(payloads[i], BarcodeFormat.QR_CODE, SIZE, SIZE,
                    Collections.singletonMap(EncodeHintType.MARGIN, 0));
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    if (matrix.get(x, y)) {
                        image.setRGB(GAP + i * (SIZE + GAP) + x, GAP + y, 0);
                    }
                }
            }
        }
        return image;
    }

    static Bitmap bitmap(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
    }

    static File file(BufferedImage image, File file) throws Exception {
        ImageIO.write(image, "png", file);
        return file;
    }
}
