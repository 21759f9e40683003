package com.fr.privilege;

/**
 * A role of the authority control: a name that files are allocated to.
 */
public class Authority {

    /**
     * The name is not checked here; adding a role through the DAO manager refuses a blank one.
     */
    private String roleName;

    public Authority(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }
}
