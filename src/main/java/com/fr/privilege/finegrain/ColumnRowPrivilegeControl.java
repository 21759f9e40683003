package com.fr.privilege.finegrain;

/**
 * The roles for which a row or column is hidden.
 */
public class ColumnRowPrivilegeControl extends PrivilegeControl {
}
