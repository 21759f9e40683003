package com.fr.base;

/**
 * An environment on a local folder (the web application's WEB-INF).
 */
public class LocalEnv implements Env {

    private String path;

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
