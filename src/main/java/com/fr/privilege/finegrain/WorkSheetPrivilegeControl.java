package com.fr.privilege.finegrain;

/**
 * The roles for which a sheet is hidden.
 */
public class WorkSheetPrivilegeControl extends PrivilegeControl {
}
