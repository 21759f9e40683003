package com.fr.data;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.GeneralUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;

/**
 * The facts of this machine a licence is bound to, one row each: a name ("MAC-Address", "UUID")
 * and its value.
 */
public class VersionInfoTableData extends EmbeddedTableData {

    public VersionInfoTableData() throws SocketException {
        addColumn("Name", String.class);
        addColumn("Value", String.class);
        addRow(Arrays.asList("MAC-Address", getMacAddresses()));
        addRow(Arrays.asList("UUID", GeneralUtils.getUUID()));
    }

    /**
     * @return the hardware addresses of all network cards that have one, as "00-1A-2B-3C-4D-5E",
     * joined by ", "
     */
    private static String getMacAddresses() throws SocketException {
        StringBuilder sb = new StringBuilder();
        // Loopback cards and cards with no hardware address are skipped. With none left, the value
        // is an empty string.
        for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] address = card.isLoopback() ? null : card.getHardwareAddress();
            if (address == null || address.length == 0) {
                continue;
            }
            sb.append(sb.length() > 0 ? ", " : "");
            for (int i = 0; i < address.length; i++) {
                // A byte formats as unsigned hex, so -1 gives "FF" and 10 gives "0A".
                sb.append(i > 0 ? "-" : "").append(String.format("%02X", address[i]));
            }
        }
        return sb.toString();
    }
}
