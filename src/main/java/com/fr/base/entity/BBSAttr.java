package com.fr.base.entity;

import com.fr.stable.AssistUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The forum account kept in the settings; the password is kept encoded.
 */
public class BBSAttr implements XMLable {

    /**
     * Fields start empty rather than null, so writeXML and equals work before anything is read.
     */
    private String bbsUsername = "";
    private String bbsPassword = "";
    private int bbsUid = 0;
    private String inShowBBsName = "";

    public String getBbsUsername() {
        return bbsUsername;
    }

    public void setBbsUsername(String bbsUsername) {
        this.bbsUsername = bbsUsername;
    }

    public String getBbsPassword() {
        return bbsPassword;
    }

    /**
     * Takes the plain password; it is encoded only when written to XML.
     */
    public void setBbsPassword(String bbsPassword) {
        this.bbsPassword = bbsPassword;
    }

    public int getBbsUid() {
        return bbsUid;
    }

    public void setBbsUid(int bbsUid) {
        this.bbsUid = bbsUid;
    }

    public String getInShowBBsName() {
        return inShowBBsName;
    }

    public void setInShowBBsName(String inShowBBsName) {
        this.inShowBBsName = inShowBBsName;
    }

    /**
     * Everything is read from attributes, so child elements are ignored. A missing attribute reads
     * as "" or 0.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            bbsUsername = reader.getAttrAsString("username", "");
            // Decoding on read and encoding in writeXML keep the password plain in memory and
            // encoded in the file.
            bbsPassword = CodeUtils.passwordDecode(reader.getAttrAsString("password", ""));
            bbsUid = reader.getAttrAsInt("uid", 0);
            inShowBBsName = reader.getAttrAsString("showName", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("username", bbsUsername).attr("password", CodeUtils.passwordEncode(bbsPassword))
                .attr("uid", bbsUid).attr("showName", inShowBBsName);
    }

    /**
     * A shallow copy is enough, since every field is a String or an int.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares the decoded password, so two accounts differ only if their plain passwords differ.
     */
    public boolean equals(Object obj) {
        return obj instanceof BBSAttr && AssistUtils.equals(bbsUsername, ((BBSAttr) obj).bbsUsername)
                && AssistUtils.equals(bbsPassword, ((BBSAttr) obj).bbsPassword) && bbsUid == ((BBSAttr) obj).bbsUid
                && AssistUtils.equals(inShowBBsName, ((BBSAttr) obj).inShowBBsName);
    }

    public int hashCode() {
        return AssistUtils.hashCode(bbsUsername, bbsPassword, bbsUid, inShowBBsName);
    }
}
