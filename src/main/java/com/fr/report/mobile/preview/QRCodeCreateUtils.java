/*
 * Draws a URL as a black-on-white QR code image. The text is encoded as GBK bytes and turned into
 * a square module matrix by QRCode, and each true module is painted as a square MODULESIZE pixels
 * wide. When the content does not fit the requested version, the next higher version is tried.
 */
package com.fr.report.mobile.preview;

import com.fr.report.cell.painter.barcode.qrcode.QRCode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;

/**
 * 二维码生成工具类
 */
public class QRCodeCreateUtils {
    /**纠错级别**/
    private static final char ERRORCORRENTLEVEL = 'L';
    /**编码模式**/
    private static final char ENCODEMODE = 'B';
    /**二维码的放大系数**/
    private static final int MODULESIZE = 2;

    public static BufferedImage getQRCodeBufferdImage(String url, int version) throws Exception {
        byte[] content = url.getBytes("GBK");
        boolean[][] codeOut = getCodeOut(content, version);
        // The side of the image is the module count times MODULESIZE; a 73-module matrix, for
        // instance, gives a 146-pixel square.
        int imageWidth = codeOut.length * MODULESIZE;
        BufferedImage bufImg = new BufferedImage(imageWidth,
                imageWidth, BufferedImage.TYPE_INT_RGB);
        Graphics2D gs = createGraphics(bufImg, imageWidth);
        for (int i = 0; i < codeOut.length; i++) {
            for (int j = 0; j < codeOut.length; j++) {
                // The matrix is indexed [column][row], so j gives the x position and i gives the y
                // position.
                if (codeOut[j][i]) {
                    gs.fillRect(j * MODULESIZE, i * MODULESIZE,
                            MODULESIZE, MODULESIZE);
                }
            }
        }
        gs.dispose();
        return bufImg;
    }

    // 内容放不下时改用更高的版本重试
    private static boolean[][] getCodeOut(byte[] content, int version) throws UnsupportedEncodingException {
        QRCode qr = createQRCode(version);
        boolean[][] codeOut;
        try {
            // Any exception from calQrcode is treated as the content not fitting, and the call
            // repeats with version + 1.
            codeOut = qr.calQrcode(content);
        } catch (Exception e) {
            codeOut = getCodeOut(content, version + 1);
        }
        return codeOut;
    }

    private static QRCode createQRCode(int version) {
        QRCode qr = new QRCode();
        qr.setQrcodeErrorCorrect(ERRORCORRENTLEVEL);
        qr.setQrcodeEncodeMode(ENCODEMODE);
        qr.setQrcodeVersion(version);
        return qr;
    }

    private static Graphics2D createGraphics(BufferedImage bufImg, int imageWidth) {
        Graphics2D gs = bufImg.createGraphics();
        gs.setBackground(Color.WHITE);
        gs.clearRect(0, 0, imageWidth, imageWidth);
        gs.setColor(Color.BLACK);
        return gs;
    }

}
