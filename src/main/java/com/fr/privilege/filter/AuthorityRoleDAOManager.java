package com.fr.privilege.filter;

import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the roles of the authority control and the report files allocated to each in the demo
 * database (the "FRDemo" connection), in tables made where they are not there yet. A filter taken
 * for changing is kept from other changes until {@link #doEnd} writes it back.
 */
public class AuthorityRoleDAOManager {

    private static final String ROLE_TABLE = "FR_AUTHORITY_ROLE";
    private static final String FILE_TABLE = "FR_AUTHORITY_EXCEL_SUBMIT";
    /**
     * One lock serves every filter taken for changing, on all threads. It is reentrant, so one
     * thread may take several such filters, but it must end each one.
     */
    private static final ReentrantLock EDIT_LOCK = new ReentrantLock();

    private AuthorityRoleDAOManager() {
    }

    private static Connection connect() throws Exception {
        // Every call opens a new connection, and the tables are made wherever they are missing.
        Connection conn = new NameDatabaseConnection("FRDemo").createConnection();
        try (Statement statement = conn.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS " + ROLE_TABLE + " (NAME VARCHAR(200) PRIMARY KEY)");
            statement.execute("CREATE TABLE IF NOT EXISTS " + FILE_TABLE + " (ROLE_NAME VARCHAR(200) NOT NULL,"
                    + " PATH VARCHAR(1000) NOT NULL, FOLDER BOOLEAN NOT NULL)");
        } catch (Exception e) {
            // The caller never gets the connection where the tables cannot be made, so it is
            // closed here.
            conn.close();
            throw e;
        }
        return conn;
    }

    /**
     * @param edit true to change the roles: until doEnd no other change begins
     * @return the roles in the store, with their files
     */
    public static AuthorityControlFilter getAuthControlFilter(boolean edit) throws Exception {
        if (edit) {
            // The lock is taken before reading, so no other editor can change the roles between
            // this read and the write back.
            EDIT_LOCK.lock();
        }
        try (Connection conn = connect(); Statement statement = conn.createStatement()) {
            AuthorityControlFilter filter = new AuthorityControlFilter(edit);
            try (ResultSet rs = statement.executeQuery("SELECT NAME FROM " + ROLE_TABLE + " ORDER BY NAME")) {
                while (rs.next()) {
                    // The name is both the key and the role's name. Reading in name order keeps
                    // the filter's roles ordered by name.
                    filter.roles.put(rs.getString(1), new AuthorityAllocation(new Authority(rs.getString(1)), new Allocation()));
                }
            }
            try (ResultSet rs = statement.executeQuery("SELECT ROLE_NAME, PATH, FOLDER FROM " + FILE_TABLE + " ORDER BY ROLE_NAME, PATH")) {
                while (rs.next()) {
                    // Each file row goes, in path order, to the allocation of the role read above
                    // under its name.
                    filter.roles.get(rs.getString(1)).getAllocation().addExcelSubmit(new FileFrag(rs.getString(2), rs.getBoolean(3)));
                }
            }
            return filter;
        } catch (Exception e) {
            if (edit) {
                // No doEnd follows a filter that was never returned, so the lock is let go here
                // where the read fails.
                EDIT_LOCK.unlock();
            }
            throw e;
        }
    }

    /**
     * @return the role of the name with its allocation, null where there is none
     */
    public static AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter filter, String roleName) {
        return filter.roles.get(roleName);
    }

    /**
     * Adds the role with the allocation.
     *
     * @param replace true to put it in the place of a role of the same name, false to keep that one
     * @param end     true to write the roles to the store at once
     */
    public static void addAuthorityRole(AuthorityControlFilter filter, Authority authority, Allocation allocation,
                                        boolean replace, boolean end) throws Exception {
        // A blank name is refused before any change, so nothing is changed or saved.
        if (StringUtils.isBlank(authority.getRoleName())) {
            throw new IllegalArgumentException("A role needs a name.");
        }
        // With replace false, an existing role keeps its allocation and the given one is dropped.
        // The store is still written where end is true.
        if (replace || !filter.roles.containsKey(authority.getRoleName())) {
            filter.roles.put(authority.getRoleName(), new AuthorityAllocation(authority, allocation));
        }
        if (end) {
            save(filter);
        }
    }

    /**
     * Removes the role and what it is allocated.
     *
     * @param end true to write the roles to the store at once
     */
    public static void removeAuthorityRole(AuthorityControlFilter filter, Authority authority, boolean end) throws Exception {
        // Where there is no role of that name, the filter stays as it is.
        filter.roles.remove(authority.getRoleName());
        if (end) {
            save(filter);
        }
    }

    /**
     * Gives the role a new name; it keeps its allocation.
     *
     * @param end true to write the roles to the store at once
     * @return the role's allocation, null where there is no role of the old name or another role
     * has the new name
     */
    public static Allocation changeAuthorityRoleName(AuthorityControlFilter filter, String oldName, String newName,
                                                     boolean end) throws Exception {
        AuthorityAllocation role = filter.roles.get(oldName);
        // Renaming a role to its own name passes this check.
        if (role == null || StringUtils.isBlank(newName)
                || (filter.roles.containsKey(newName) && !ComparatorUtils.equals(oldName, newName))) {
            return null;
        }
        // Removing before putting moves the role to the end of the map, so it is saved after the
        // others.
        filter.roles.remove(oldName);
        // A new Authority is made, but the allocation is the same object, so later changes to it
        // still count.
        filter.roles.put(newName, new AuthorityAllocation(new Authority(newName), role.getAllocation()));
        if (end) {
            save(filter);
        }
        return role.getAllocation();
    }

    /**
     * Ends the use of the filter: one taken for changing is written back to the store.
     */
    public static void doEnd(AuthorityControlFilter filter) throws Exception {
        // A filter read only for looking holds no lock and is not written back.
        if (filter.edit) {
            try {
                save(filter);
            } finally {
                // The lock is let go even where the write fails, so a failed save does not keep
                // other editors out.
                EDIT_LOCK.unlock();
            }
        }
    }

    private static void save(AuthorityControlFilter filter) throws Exception {
        try (Connection conn = connect()) {
            // Everything runs in one transaction, so the store is replaced as a whole or not at
            // all.
            conn.setAutoCommit(false);
            try (Statement statement = conn.createStatement();
                 PreparedStatement role = conn.prepareStatement("INSERT INTO " + ROLE_TABLE + " (NAME) VALUES (?)");
                 PreparedStatement file = conn.prepareStatement("INSERT INTO " + FILE_TABLE
                         + " (ROLE_NAME, PATH, FOLDER) VALUES (?, ?, ?)")) {
                // The file rows go before the role rows. The whole store is rewritten from the
                // filter, so roles missing from the filter leave the store.
                statement.executeUpdate("DELETE FROM " + FILE_TABLE);
                statement.executeUpdate("DELETE FROM " + ROLE_TABLE);
                for (AuthorityAllocation it : filter.roles.values()) {
                    role.setString(1, it.getAuthority().getRoleName());
                    role.executeUpdate();
                    for (FileFrag frag : it.getAllocation().getExcelSubmits()) {
                        file.setString(1, it.getAuthority().getRoleName());
                        file.setString(2, frag.getPath());
                        file.setBoolean(3, frag.isFolder());
                        file.executeUpdate();
                    }
                }
                conn.commit();
            } catch (Exception e) {
                // Rolling back puts the deleted rows back before the error goes on.
                conn.rollback();
                throw e;
            }
        }
    }
}
