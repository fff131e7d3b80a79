/*
 * Supplies server base URLs. The main and backup hosts come from the dtn.main_host and
 * dtn.backup_host system properties; the other URLs are decoded through StringCipher on each call.
 * BannerWebViewClient uses getReportUrl as the prefix of links it handles itself.
 */
package com.sydedor.AdPublisher.request;

import com.sydedor.AdPublisher.StringCipher;

public class ServerUrls {

    /** 主服务器地址，以“/”结尾：系统属性dtn.main_host */
    public static String getMainHost()
    {
        // If the property is not set, the default passed here is returned.
        return System.getProperty("dtn.main_host", "");
    }

    /** 备用服务器地址：系统属性dtn.backup_host，默认同主服务器 */
    public static String getBackupHost()
    {
        // An unset backup host falls back to the main host as read at call time.
        return System.getProperty("dtn.backup_host", getMainHost());
    }
	
    public static String getServerUrl() 
	{
        return new String(StringCipher.decode("", 8));
    }

    public static String getAdUrl() 
	{
        return new String(StringCipher.decode("", 8));
    }

    public static String getReportUrl() 
	{
        return new String(StringCipher.decode("", 8));
    }
    
    public static String getConfigUrl()
    {
        return new String(StringCipher.decode("", 8));	
    }
    
    public static String getTrackUrl()
    {
        return new String(StringCipher.decode("", 8));	
    }
}
