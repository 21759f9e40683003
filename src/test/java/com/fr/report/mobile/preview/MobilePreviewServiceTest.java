package com.fr.report.mobile.preview;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Op mobile through a real HTTP exchange with a servlet that hands each request to the service.
 */
public class MobilePreviewServiceTest {

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/WebReport");
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) {
                try {
                    new MobilePreviewService().process(req, res, "mobile", null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }), "/ReportServer");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/WebReport/ReportServer";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String get(String query) throws Exception {
        InputStream in = new URL(base + "?" + query).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void qrCodeReadsAsTheLink() throws Exception {
        JSONObject jo = new JSONObject(get("op=mobile&cmd=getQRCode&reportpath=demo.cpt"));
        assertEquals(base + "?reportlet=demo.cpt&op=h5", jo.getString("link"));
        byte[] jpeg = Base64.getDecoder().decode(jo.getString("base64Text"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        String text = new QRCodeReader().decode(bitmap,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(jo.getString("link"), text);
    }

    @Test
    public void otherPathGetsAnEmptyBody() throws Exception {
        assertEquals("", get("op=mobile&cmd=getQRCode&reportpath=demo.txt"));
    }

    @Test
    public void pageWithoutCmdNamesTheTemplate() throws Exception {
        String page = get("op=mobile&path=a/demo.cpt");
        assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("<title>demo</title>"));
    }
}
