/*
 * Supplies the base URLs that AdBannerView puts in front of banner and wall requests; each is
 * decoded through StringCipher on every call.
 */
package com.sydedor.AdPublisher.request;

import com.sydedor.AdPublisher.StringCipher;

public class BannerUrls {
    public static String getBannerUrl() {
        return new String(StringCipher.decode("", 8));
    }
    
    public static String getWallUrl() 
	{
        return new String(StringCipher.decode("", 8));
    }
}
