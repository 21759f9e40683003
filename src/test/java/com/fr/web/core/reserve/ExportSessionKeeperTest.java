package com.fr.web.core.reserve;

import com.fr.stable.web.ServletContext;
import org.junit.Test;

import java.util.concurrent.RejectedExecutionException;

import static org.junit.Assert.fail;

/**
 * The keeper's pool stops with the servlet and is made again when the servlet starts again.
 */
public class ExportSessionKeeperTest {

    @Test
    public void poolFollowsTheServlet() {
        ExportSessionKeeper keeper = ExportSessionKeeper.getInstance();
        // Stopping the servlet shuts the keeper's pool, so keepAlive must be rejected.
        ServletContext.fireServletStopListener();
        try {
            keeper.keepAlive("stopped");
            fail("a stopped servlet keeps no session");
        } catch (RejectedExecutionException e) {
            // the pool is down
        }
        // The keeper is a shared instance. Its pool must be started again and shown to work before
        // other tests use it.
        ServletContext.fireServletStartListener();
        keeper.keepAlive("started");
        // Closed so no kept session outlives the test.
        keeper.close("started");
    }
}
