package com.fr.report.mobile.preview;

import com.fr.web.WebAppTestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Op mobile through the servlet, over HTTP.
 */
public class MobilePreviewServiceTest {

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void qrCodeReadsAsTheLink() throws Exception {
        JSONObject jo = new JSONObject(WebAppTestSupport.get("op=mobile&cmd=getQRCode&reportpath=demo.cpt"));
        // The port is whatever the test server took, so only its digits are matched.
        assertTrue(jo.getString("link").matches("http://127\\.0\\.0\\.1:\\d+/WebReport/ReportServer\\?reportlet=demo\\.cpt&op=h5"));
        // The code comes as a Base64 JPEG. Its pixels are decoded back into a bitmap for the
        // reader.
        byte[] jpeg = Base64.getDecoder().decode(jo.getString("base64Text"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        // PURE_BARCODE tells the reader the image holds only the code, with nothing else around
        // it.
        String text = new QRCodeReader().decode(bitmap,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(jo.getString("link"), text);
    }

    @Test
    public void otherPathGetsAnEmptyBody() throws Exception {
        // Only a .cpt path gets a code. Any other path gets an empty body.
        assertEquals("", WebAppTestSupport.get("op=mobile&cmd=getQRCode&reportpath=demo.txt"));
    }

    @Test
    public void pageWithoutCmdNamesTheTemplate() throws Exception {
        String page = WebAppTestSupport.get("op=mobile&path=a/demo.cpt");
        // The title is the file name with neither its folder nor its extension.
        assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("<title>demo</title>"));
    }
}
