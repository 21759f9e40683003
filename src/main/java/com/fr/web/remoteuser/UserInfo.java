/*
 * Holds one registered user's name, ID, last-heartbeat time and the normalised paths of the files
 * that user locks. UserEnv creates it at registration and changes its locks inside its own
 * synchronized methods.
 */
package com.fr.web.remoteuser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserInfo {

    private String userName;
    private String userID;
    /**
     * Starts as the shared empty list and is replaced by a private ArrayList on the first
     * lockFile. Users who never lock a file need no list, and a remove on the empty list finds
     * nothing.
     */
    private List locks = Collections.EMPTY_LIST;
    protected long lastTime;

    UserInfo(String username, String userID) {
        this.setUserName(username);
        this.setUserID(userID);
        lastTime = System.currentTimeMillis();
    }

    public void lockFile(String filePath) {
        if (this.getLocks() == Collections.EMPTY_LIST) {
            this.locks = new ArrayList();
        }
        this.getLocks().add(filePath);

    }

    public void unlockFile(String filePath) {
        this.getLocks().remove(filePath);
    }

    public boolean isTimeout() {
        // Times out once more than 120,000 ms have passed since construction or the last
        // updateTime. At exactly two minutes the user still counts as alive.
        return (System.currentTimeMillis() - lastTime) > 2 * 60 * 1000L;
    }

    public void updateTime() {
        lastTime = System.currentTimeMillis();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public List getLocks() {
        return locks;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
