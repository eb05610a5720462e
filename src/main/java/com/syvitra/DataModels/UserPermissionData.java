/*
 * One permission entry with its name, whether it has been granted and whether the app requires it.
 */
package com.syvitra.DataModels;

public class UserPermissionData {

    public String permissionName;
    public boolean isGranted;
    public boolean isMandatory;
}
