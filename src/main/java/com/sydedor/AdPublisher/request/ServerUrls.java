package com.sydedor.AdPublisher.request;

import com.sydedor.AdPublisher.StringCipher;

public class ServerUrls {
	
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
