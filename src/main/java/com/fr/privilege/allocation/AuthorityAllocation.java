package com.fr.privilege.allocation;

import com.fr.privilege.Authority;

/**
 * A role with what it is allocated.
 */
public class AuthorityAllocation {

    private Authority authority;
    /**
     * The allocation is held as given, so changes made to it later show through this role.
     */
    private Allocation allocation;

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        this.allocation = allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }
}
