/*
 * Serves the design_get_schema remote-design command. It reads a database connection described as
 * XML from the request body and asks the current environment for that connection's table schemas.
 * The schemas are returned as a Java-serialized String array.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.remoteuser.UserEnv;

import java.io.InputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignGetSchemaAction extends UserActionCMD {
    @Override
    public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserEnv userEnv, Object obj) throws Exception {
        InputStream inputStream = HttpClient.getInputStream(request);
        Connection co = DavXMLUtils.readXMLDatabaseConnection(inputStream);
        String[] schemas = FRContext.getCurrentEnv().getTableSchema(co);
        ServletOutputStream servletOutputStream = response.getOutputStream();
        // A null result is replaced by an empty array, so the client always deserializes a
        // String[] and never null.
        if(schemas == null){
            schemas = new String[0];
        }
        ObjectOutputStream outputStream = new ObjectOutputStream(servletOutputStream);
        outputStream.writeObject(schemas);
        outputStream.flush();
        outputStream.close();
    }
    @Override
    public String getCMD() {
        return "design_get_schema";
    }
}
