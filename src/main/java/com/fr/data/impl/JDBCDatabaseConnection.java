package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.stable.AssistUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;

/**
 * A database reached through a JDBC driver, URL, user and password; the password is kept encoded.
 * "${ENV_HOME}" in the URL stands for the folder of the current environment.
 */
public class JDBCDatabaseConnection extends Connection {

    private static final String ENV_HOME = "${ENV_HOME}";

    private String driver = "";
    private String url = "";
    private String user = "";
    private String password = "";

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public java.sql.Connection createConnection() throws Exception {
        // Loading the class lets a driver register itself with DriverManager. An unknown class
        // name throws before any connection is tried.
        Class.forName(driver);
        // With no current environment the placeholder is removed, leaving the rest of the URL as
        // written.
        String envPath = FRContext.getCurrentEnv() == null ? "" : FRContext.getCurrentEnv().getPath();
        return DriverManager.getConnection(url.replace(ENV_HOME, envPath), user, password);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "JDBCDatabaseAttr".equals(reader.getTagName())) {
            driver = reader.getAttrAsString("driver", "");
            url = reader.getAttrAsString("url", "");
            user = reader.getAttrAsString("user", "");
            // The XML holds the encoded password; the field holds it decoded, and writeXML encodes
            // it again.
            password = CodeUtils.passwordDecode(reader.getAttrAsString("password", ""));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("JDBCDatabaseAttr").attr("driver", driver).attr("url", url).attr("user", user)
                .attr("password", CodeUtils.passwordEncode(password)).end();
    }

    public boolean equals(Object obj) {
        // The casts run only once super.equals has returned true.
        return super.equals(obj) && AssistUtils.equals(driver, ((JDBCDatabaseConnection) obj).driver)
                && AssistUtils.equals(url, ((JDBCDatabaseConnection) obj).url)
                && AssistUtils.equals(user, ((JDBCDatabaseConnection) obj).user)
                && AssistUtils.equals(password, ((JDBCDatabaseConnection) obj).password);
    }

    public int hashCode() {
        // The password is left out of the hash. Equal objects still hash alike, since equals
        // compares the other three fields too.
        return AssistUtils.hashCode(driver, url, user);
    }

    public String toString() {
        // Shows only the URL, never the user or password.
        return "[JDBC]" + url;
    }
}
