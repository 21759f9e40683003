/*
 * Answers the getQRCode command. From the reportpath parameter it builds a link that opens the
 * template in the server's mobile view, renders that link as a QR code image, and returns the JPEG
 * as Base64 in a JSON object together with the link. getUrlLink assembles the link from the
 * request's scheme, host, port and URI. When the request was addressed to localhost, it
 * substitutes a local IPv4 address found by scanning the network interfaces and preferring wlan
 * ones. The nested PreviewType maps the type parameter to page or write mode.
 */
package com.fr.report.mobile.preview;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

/**
 * 编辑服务器端手机预览逻辑，实现交互的cmd类
 * 生命周期依赖于Services的action对象的生命周期
 */
public class MobilePreviewAction extends ActionNoSessionCMD {
    /**
     * Starting QR version handed to QRCodeCreateUtils, which moves to higher versions when the
     * link does not fit.
     */
    private static final int QRCODE_VERSION = 14;

    @Override
    public String getCMD() {
        return "getQRCode";
    }

    /**
     * getQRCode CMD的实际动作，这边是处理对应二维码的逻辑
     * @param request  请求类
     * @param response 相应类
     * @throws Exception 抛输出异常，到更高层次进行统一处理
     */
    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String path = WebUtils.getHTTPRequestParameter(request, "reportpath");
        String linkTypePre;
        // Only .cpt and .frm paths get a link; any other path returns without writing a response
        // body.
        if (path.endsWith(".cpt")) {
            linkTypePre = "reportlet";
        } else if (path.endsWith(".frm")) {
            linkTypePre = "formlet";
        } else {
            return;
        }
        String webLink = getUrlLink(request, linkTypePre, path);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        BufferedImage bufferImage = QRCodeCreateUtils.getQRCodeBufferdImage(webLink, QRCODE_VERSION);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // The image is encoded to JPEG in memory so that its bytes can be Base64-encoded into the
        // JSON reply.
        ImageIO.write(bufferImage, "jpg", outStream);
        String base64Text = Base64.getEncoder().encodeToString(outStream.toByteArray());
        JSONObject jo = JSONObject.create();
        jo.put("base64Text", base64Text);
        jo.put("link", webLink);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    /**
     * 获取要展示手机预览二维码的链接地址
     * @param request 请求类
     * @param linkTypePre 模板的前缀
     * @param path 模板路径
     * @return 对应的链接地址
     * @throws Exception
     */
    public String getUrlLink(HttpServletRequest request, String linkTypePre, String path) throws Exception {
        int previewType = WebUtils.getHTTPRequestIntParameter(request, "type");
        PreviewType type = PreviewType.getTypeByValue(previewType);
        StringBuffer sb = new StringBuffer();
        // A phone cannot reach this machine through localhost, so a request addressed to localhost
        // gets a local network address instead.
        String serverName = ComparatorUtils.equals("localhost", request.getServerName()) ?
                getLocalHostAddress() : request.getServerName();
        sb.append(request.getScheme())
                .append("://")
                .append(serverName)
                .append(":")
                .append(request.getServerPort())
                .append(request.getRequestURI())
                .append("?")
                .append(linkTypePre)
                .append("=")
                .append(URLEncoder.encode(CodeUtils.cjkEncode(path), "UTF-8"));
        if (ComparatorUtils.equals(type, PreviewType.WRITE) && ComparatorUtils.equals("reportlet", linkTypePre)) {
            sb.append("&op=write");
        } else {
            sb.append("&op=h5");
        }
        return sb.toString();
    }

    /**
     * An address on an interface whose name contains wlan, or has no name, is returned as soon as
     * it is found; otherwise the first qualifying address collected is used. If none qualifies,
     * ips.get(0) throws, the failure is logged, and the initial value of ip is returned.
     */
    private String getLocalHostAddress() throws Exception {
        String ip = "";
        try {
            List<String> ips = new ArrayList<String>();
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (this.isLocalIP(inetAddress, networkInterface.getName(), networkInterface.getDisplayName())) {
                        if (isWifi(networkInterface.getName())) {
                            return inetAddress.getHostAddress();
                        }
                        ips.add(inetAddress.getHostAddress());
                    }
                }
            }
            ip = ips.get(0);
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error("Get Local IP Failed");
        }
        return ip;
    }

    private boolean isLocalIP(InetAddress inetAddress, String networkInterfaceName, String networkInterfaceDisplayName) {
        // Qualifying means not loopback and free of colons, which rules out IPv6 text forms, on an
        // interface whose name lacks virbr0 and whose display name contains neither of the
        // keywords checked in isNotVirture.
        return !inetAddress.isLoopbackAddress() &&
                inetAddress.getHostAddress().indexOf(":") == -1 &&
                isNotVirbr(networkInterfaceName) &&
                isNotVirture(networkInterfaceDisplayName);
    }

    private boolean isNotVirbr(String interfaceName) {
        if (StringUtils.isEmpty(interfaceName)) {
            return true;
        }
        return interfaceName.toLowerCase().indexOf("virbr0") == -1;
    }

    /**
     * Matching ignores case, and unlike the other checks an empty name counts as a match, so an
     * address on an unnamed interface is returned at once.
     */
    private boolean isWifi(String interfaceName) {
        if (StringUtils.isEmpty(interfaceName)) {
            return true;
        }
        return interfaceName.toLowerCase().indexOf("wlan") != -1;
    }

    private static boolean isNotVirture(String displayName) {
        if (StringUtils.isEmpty(displayName)) {
            return true;
        }
        return displayName.toLowerCase().indexOf("vmware") == -1 &&
                displayName.toLowerCase().indexOf("virtualbox") == -1;
    }

    /**
     * 预览类型，目前就是cpt的预览跟编辑状态预览有区别
     * frm的没问题
     */
    private enum PreviewType {
        PAGE(0), WRITE(1);

        private int value;

        PreviewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * 根据枚举类型的value获取对应的类型，找不到时为PAGE
         * @param value 枚举类型的对应值
         * @return 获取对应的枚举类型
         */
        public static PreviewType getTypeByValue(int value) {
            for (PreviewType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return PAGE;
        }
    }
}
