package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.web.remoteuser.UserEnv;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the names of the classes compiled into the environment's classes folder, as a JSON array.
 */
public class DesignClassListAction extends UserActionCMD {

    public String getCMD() {
        return "design_class_list";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        JSONArray names = new JSONArray();
        addClassNames(envFile("classes"), "", names);
        print(res, names);
    }

    /**
     * Walks the folder depth-first, naming each class by its folder path: classes/com/a/B.class
     * gives "com.a.B". Files with "$" in the name (nested classes) are left out.
     */
    private static void addClassNames(File folder, String pack, JSONArray names) {
        File[] files = folder.listFiles();
        // listFiles gives null for a folder that is missing or unreadable; such a folder adds
        // nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                addClassNames(files[i], pack + name + ".", names);
            } else if (name.endsWith(".class") && name.indexOf('$') < 0) {
                names.put(pack + name.substring(0, name.length() - ".class".length()));
            }
        }
    }
}
