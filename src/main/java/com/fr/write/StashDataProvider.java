package com.fr.write;

import com.fr.stable.web.Repository;

/**
 * Gives the data stashed for a write page (values filled in and kept before the submit), where a
 * stash service is registered under "write_stash".
 */
public interface StashDataProvider {

    /**
     * @return the stashed data of the session's page, empty or null where there is none
     */
    String getStashData(Repository repository);
}
