package com.fr.base;

import com.fr.json.JSONArray;
import com.fr.stable.xml.XMLWriter;

/**
 * The mail settings of the server: the mail users that reports can be sent to.
 */
public interface EmailManagerProvider extends XMLWriter {

    /**
     * @param withName true where each user carries its name beside its address
     * @return the mail users, each a JSON object of its address ("address") and, where asked, its name ("name")
     */
    JSONArray getAllMailUsers(boolean withName) throws Exception;
}
