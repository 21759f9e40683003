/*
 * Provides two distinct static final Object instances that callers can use as monitors.
 */
package com.fr.web.lock;

public class RemoteFileLock {
    /**
     * 远程的临时锁
     */
    public static final Object FR_FILE_LOCK = new Object();
    /**
     * 远程的用文件锁
     */
    public static final Object FS_FILE_LOCK = new Object();

}
