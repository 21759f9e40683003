/*
 * Stand-in for the registration service: no licence is installed here and none can be.
 */
package com.fr.regist;

/**
 * The items a licence names.
 */
public enum LicenseItem {
    UUID, MACAddress, AppContent, AppName, ProjectName, CompanyName
}
