package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import org.apache.commons.lang3.LocaleUtils;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * General helpers: text of values, the machine, the build.
 */
public class GeneralUtils {

    /** The resource on the class path that holds the build number, on its first line. */
    private static final String BUILD_FILE = "/report_build.txt";

    protected GeneralUtils() {
    }

    /**
     * @return the text of a value: "" for null, a number without trailing zeros ("2.0" as "2")
     */
    public static String objectToString(Object value) {
        if (value == null) {
            return "";
        }
        return value instanceof Number ? convertNumberStringToString((Number) value) : value.toString();
    }

    /**
     * @return the number written without exponent and without trailing zeros, e.g. 210.0 as "210"
     */
    public static String convertNumberStringToString(Number number) {
        try {
            // Going through toString keeps a double's short text, so 0.1 stays "0.1".
            // toPlainString writes 100.0 as "100", not the "1E+2" that stripTrailingZeros makes.
            return new BigDecimal(number.toString()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            // NaN and the infinities have no BigDecimal, so their own text is returned.
            return number.toString();
        }
    }

    /**
     * @param text a locale such as "zh_CN" or "en"
     */
    public static Locale createLocale(String text) {
        return LocaleUtils.toLocale(text);
    }

    /**
     * @return the hardware address of the first network card that has one, as "00-1A-2B-3C-4D-5E";
     * "" where there is none
     */
    public static String getMacAddress() throws SocketException {
        for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Loopback cards are skipped, and a card without an address gives null or an empty
            // array.
            byte[] address = card.isLoopback() ? null : card.getHardwareAddress();
            if (address != null && address.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    // %02X writes each byte as two unsigned hex digits, e.g. -1 as "FF" and 10 as
                    // "0A".
                    sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * @return the id of this machine, made from its hardware address
     */
    public static String getUUID() throws SocketException {
        // A name-based UUID, so the same address always gives the same id.
        return UUID.nameUUIDFromBytes(getMacAddress().getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * @return the names of the printers this machine knows
     */
    public static String[] getSystemPrinterNameArray() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }

    /**
     * @return the entries of a JSON object written as text; an empty map for blank text
     */
    public static Map jsonString2Map(String json) throws JSONException {
        return StringUtils.isBlank(json) ? new HashMap() : new JSONObject(json).toMap();
    }

    /**
     * @return the build number the class path holds in report_build.txt, "" where it holds none
     */
    public static String readBuildNO() throws IOException {
        // The leading slash resolves the name from the class path root, not from this package.
        InputStream in = GeneralUtils.class.getResourceAsStream(BUILD_FILE);
        if (in == null) {
            return "";
        }
        // Closing the reader also closes the stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            // Only the first line counts, trimmed; an empty file gives "".
            return line == null ? "" : line.trim();
        }
    }
}
