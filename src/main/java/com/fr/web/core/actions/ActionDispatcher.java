package com.fr.web.core.actions;

import com.fr.web.core.reserve.ActionCMD4RemoteDesign;
import com.fr.web.core.reserve.ActionCMD4RemoteNoFile;
import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a remote design request to the command of its cmd.
 */
public class ActionDispatcher {

    private ActionDispatcher() {
    }

    /**
     * Runs the command whose cmd is the request's: a command with no file work without the file
     * lock, the others with it.
     *
     * @throws ActionException where no command answers the cmd
     */
    public static void dispatch(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object fileLock,
                                String op, String cmd, ActionCMD4RemoteDesign[] actions) throws ActionException {
        for (int i = 0; i < actions.length; i++) {
            // Case is ignored and the first match runs. A null cmd matches nothing and ends in the
            // exception below.
            if (!actions[i].getCMD().equalsIgnoreCase(cmd)) {
                continue;
            }
            try {
                // A command with no file work runs without the file lock.
                if (actions[i] instanceof ActionCMD4RemoteNoFile) {
                    ((ActionCMD4RemoteNoFile) actions[i]).runCMD(req, res, env);
                } else {
                    actions[i].actionCMD4User(req, res, env, fileLock);
                }
            } catch (ActionException e) {
                // Rethrown as it is, so it is not wrapped twice.
                throw e;
            } catch (Exception e) {
                // Every other failure is wrapped, keeping its message and cause.
                throw new ActionException(e.getMessage(), e);
            }
            return;
        }
        throw new ActionException("No action for op \"" + op + "\" and cmd \"" + cmd + "\".");
    }
}
