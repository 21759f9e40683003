package com.fr.dav;

/**
 * The designers signed in to the environment, as the environment sees them.
 */
public interface UserBaseEnv {

    /**
     * Signs out the designers whose heart beat has stopped, releasing their files.
     */
    void checkUserConnectedTimeOut();
}
