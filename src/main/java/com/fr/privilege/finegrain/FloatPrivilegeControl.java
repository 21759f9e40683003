package com.fr.privilege.finegrain;

/**
 * The roles for which a floating element is hidden.
 */
public class FloatPrivilegeControl extends PrivilegeControl {
}
