/*
 * Holds app settings values; isMandatoryUpdate starts false, the rest zero or null.
 */
package com.syvitra.DataModels;

public class AppSettingsData
{
    public int appVersionCodeOnPlayStore;
    public String updateMessage;
    public boolean isMandatoryUpdate = false;
    public int riderDistributionPollingInterval;
}
