/*
 * Keeps one shared registry of signed-in users keyed by user ID, plus a map from file path to the
 * UserInfo that holds its lock and a map from session ID to Authentication. Registration creates a
 * UserInfo and a per-user logger, heartbeats refresh its timestamp, and unregistration or a
 * timeout sweep releases the user's locks before removing the entry. Every lock lookup first turns
 * backslashes into forward slashes, so "a\b.cpt" and "a/b.cpt" share one lock. Lock state is kept
 * twice, in lockingFiles and in each UserInfo's list, and the synchronized lock methods update
 * both together.
 */
package com.fr.web.remoteuser;

import com.fr.base.FRContext;
import com.fr.dav.UserBaseEnv;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 保存有关用户信息
 */
public class UserEnv implements UserBaseEnv {

    /**
     * Created eagerly, and the constructor is private, so every caller of getInstance shares the
     * same maps.
     */
    private static final UserEnv userenv = new UserEnv();

    //userID与用户信息之间映射
    private final Map id_user_map = new Hashtable();

    //文件与锁定此文件的用户信息之间映射
    private final Map lockingFiles = new HashMap();
    /**
     * Only read and written inside synchronized methods, because a HashMap does no locking of its
     * own.
     */
    private HashMap authentication = new HashMap();
    /**
     * Set by unRegUserID when the removed user held at least one lock, and cleared at the start of
     * each checkUserConnectedTimeOut sweep.
     */
    private boolean isInformUsers = false;

    private UserEnv() {
    }

    public static UserEnv getInstance() {
        return userenv;
    }

    public synchronized Authentication getAuthentication(String sessionID) {
        return (Authentication) authentication.get(sessionID);
    }

    /**
     * Replaces any earlier entry for the same session, and a null auth is stored as a value like
     * any other.
     */
    public synchronized void setAuthentication(String sessionID, Authentication auth) {
        if (authentication.containsKey(sessionID)) {
            authentication.remove(sessionID);
        }
        authentication.put(sessionID, auth);
    }

    public boolean isInformUsers() {
        return isInformUsers;
    }

    /**
     * Moves the lock to a new owner: the current holder is released first, so a null or
     * unregistered userID leaves the file unlocked. For example, setLockOwner("a\\b.cpt", "u1")
     * stores "a/b.cpt" in lockingFiles and in u1's lock list.
     */
    public synchronized void setLockOwner(String filePath, String userID) {
        if (filePath == null) {
            return;
        }
        this.unlockFile(filePath);
        if (userID == null) {
            return;
        }

        UserInfo info = (UserInfo) this.id_user_map.get(userID);
        if (info == null) {
            return;
        }

        // Normalised the same way as in unlockFile and getLockOwnerID so that all three use the
        // same map key.
        String fp = filePath.replaceAll("\\\\", "/");
        lockingFiles.put(fp, info);
        info.lockFile(fp);
        FRContext.getLogger().info("\"" + fp + "\"" + " is locked by user " + info.getUserName() + " with client " + info.getUserID());
    }

    public synchronized void unlockFile(String filePath) {
        if (filePath == null) {
            return;
        }
        // 搞成前面统一的斜杠
        String fpath = filePath.replaceAll("\\\\", "/");
        // Only the current holder's list is updated, and a path nobody holds is ignored.
        UserInfo info = (UserInfo) lockingFiles.get(fpath);
        if (info != null) {
            info.unlockFile(fpath);
            this.lockingFiles.remove(fpath);
        }
    }

    public synchronized String getLockOwnerID(String filePath) {
        if (filePath == null) {
            return null;
        }
        filePath = filePath.replaceAll("\\\\", "/");
        UserInfo info = (UserInfo) lockingFiles.get(filePath);
        return info == null ? null : info.getUserID();
    }

    public String getUserName(String userID) {
        if (userID == null) {
            return null;
        }
        UserInfo info = (UserInfo) this.id_user_map.get(userID);
        return (info == null) ? null : info.getUserName();
    }

    /**
     * Registering an ID that already exists replaces its UserInfo with a new one that has the
     * current time and an empty lock list.
     */
    public void regUserName(String username, String userID) {
        if (username == null || userID == null) {
            return;
        }
        UserInfo info = new UserInfo(username, userID);
        this.id_user_map.put(userID, info);
        FRContext.getLogger().registLoggger(userID);
        // With no current environment the user is still registered, but the check timer is not
        // started.
        if (FRContext.getCurrentEnv() == null) return;
        FRContext.getCurrentEnv().startUserCheckTimer();
    }

    public boolean unRegUserID(String userID) {
        return unRegUserID(userID, null);
    }

    /**
     * Releases every lock the user holds and then removes the entry, returning true in every case.
     * When itr is given, removal goes through itr.remove() instead of the map, so the caller's
     * iterator must be positioned on this user's entry.
     */
    public boolean unRegUserID(String userID, Iterator<String> itr) {
        if (userID == null) {
            return true;
        }
        synchronized (userID) {
            UserInfo info = (UserInfo) this.id_user_map.get(userID);
            if (info == null) {
                return true;
            }
            // The locks are copied into an array first because unlockFile removes each path from
            // that same list while the loop runs.
            String[] lockingFile = (String[]) info.getLocks().toArray(new String[info.getLocks().size()]);
            for (int i = 0; i < lockingFile.length; i++) {
                unlockFile(lockingFile[i]);
            }
            if (lockingFile.length != 0) {
                isInformUsers = true;
            }
            removeTimeoutID(userID, itr);
            FRContext.getLogger().unRegistLogger(userID);
            if (FRContext.getCurrentEnv() == null) return true;
            // When the last user has gone, the data source provider's record of modified tables is
            // cleared.
            if (id_user_map.isEmpty()) {
                DatasourceManager.getProviderInstance().clearModifiedTable();
            }
            return true;
        }
    }

    private void removeTimeoutID(String userID, Iterator itr) {
        if (itr != null) {
            itr.remove();
        } else {
            this.id_user_map.remove(userID);
        }

    }

    /**
     * Unknown IDs are ignored, so a user who has already timed out and been removed must register
     * again.
     */
    public void heartBeatByUserID(String userID) {
        if (this.id_user_map.containsKey(userID)) {
            UserInfo info = (UserInfo) this.id_user_map.get(userID);
            info.updateTime();
        }
    }

    /**
     * 是否此用户名已注册
     * 该方法开销较大
     *
     * @return 已注册返回true，否则返回false
     */
    public boolean isUserRegistrated(String username, HttpServletResponse response) throws Exception {
        // Loops over a copy of the entries so that unRegUserID can remove timed-out users from the
        // live map during the loop. Expired users are purged and never count as a match.
        boolean flag = false;
        Iterator itr = new ArrayList(this.id_user_map.entrySet()).iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            String userID = (String) entry.getKey();
            UserInfo info = (UserInfo) entry.getValue();
            if (info.isTimeout()) {
                unRegUserID(userID, null);
                continue;
            }
            if (ComparatorUtils.equals(info.getUserName(), username)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 监察是否有用户heartbeat超时
     */
    public void checkUserConnectedTimeOut() {
        this.isInformUsers = false;
        if ((this.id_user_map == null) || (this.id_user_map.isEmpty())) {
            return;
        }
        // Loops over a snapshot of the keys. An entry may be gone by the time it is looked up,
        // which is why the value is checked for null.
        Iterator itr = new ArrayList(this.id_user_map.keySet()).iterator();
        while (itr.hasNext()) {
            String userID = (String) itr.next();
            UserInfo info = (UserInfo) this.id_user_map.get(userID);
            if (info != null && info.isTimeout()) {
                unRegUserID(userID, null);
                FRContext.getLogger().removeLogAppender(userID);
            }
        }
    }

    /**
     * @return the names of the designers signed in, one for each id
     */
    public List getUserNames() {
        List names = new ArrayList();
        // Locks the Hashtable itself, which is the monitor its own methods use, so no other thread
        // can change it while its values view is being iterated.
        synchronized (id_user_map) {
            Iterator itr = this.id_user_map.values().iterator();
            while (itr.hasNext()) {
                names.add(((UserInfo) itr.next()).getUserName());
            }
        }
        return names;
    }
}
