package com.fr.report.cell.painter.barcode.qrcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A QR code of a set error correction level and version, made by zxing.
 */
public class QRCode {

    private ErrorCorrectionLevel errorCorrect = ErrorCorrectionLevel.M;

    private int version;

    /**
     * @param level 'L', 'M', 'Q' or 'H'
     */
    public void setQrcodeErrorCorrect(char level) {
        // valueOf needs the exact enum name, so a lower-case or other letter throws
        // IllegalArgumentException.
        this.errorCorrect = ErrorCorrectionLevel.valueOf(String.valueOf(level));
    }

    /**
     * The data are always 8-bit bytes ('B'); zxing packs digits or upper-case text tighter by itself,
     * and they read back the same.
     */
    public void setQrcodeEncodeMode(char mode) {
        // Only checks the mode; nothing is stored, as byte mode is the only one.
        if (mode != 'B') {
            throw new IllegalArgumentException("Only the byte mode 'B' is supported, not '" + mode + "'.");
        }
    }

    /**
     * @param version 1 to 40; 0 takes the smallest version the data fit
     */
    public void setQrcodeVersion(int version) {
        // Stored as given; zero or less leaves the choice of version to zxing.
        this.version = version;
    }

    /**
     * Encodes the bytes as they are.
     *
     * @return the modules, true for dark, indexed [x][y]
     * @throws WriterException where the data do not fit the version
     */
    public boolean[][] calQrcode(byte[] content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        if (version > 0) {
            // The hint is set only for a positive version, so zxing picks the smallest that fits
            // otherwise.
            hints.put(EncodeHintType.QR_VERSION, version);
        }
        // ISO-8859-1 maps each byte to one char and back, and as zxing's default it adds no ECI
        ByteMatrix matrix = Encoder.encode(new String(content, StandardCharsets.ISO_8859_1), errorCorrect, hints).getMatrix();
        // A QR code is square, 21 modules a side at version 1 and 4 more each version, so version
        // 2 is 25 x 25.
        boolean[][] out = new boolean[matrix.getWidth()][matrix.getHeight()];
        for (int x = 0; x < out.length; x++) {
            for (int y = 0; y < out[x].length; y++) {
                // Only 1 counts as dark; every other cell value reads as light.
                out[x][y] = matrix.get(x, y) == 1;
            }
        }
        return out;
    }
}
