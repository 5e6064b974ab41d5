/*
 * Gives the server a persistent name kept in provider.properties under the repository directory.
 * If the file exists, the WBEMServer.Name value is read from it. Otherwise a random UUID is
 * created, written to the file and returned. The method is synchronized, so within one class
 * loader concurrent first calls cannot both create the file.
 */
package com.ws.wbem.jserver.profiles.common;

import com.ws.wbem.jserver.JServerProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides common methods shared between all providers
 */
public class CommonProviderUtils
{
  protected static Logger mLogger = Logger.getLogger("com.ws.wbem.jserver");
  
  public static synchronized String getWBEMServerName() 
  {
    // Fallback result: if opening or loading an existing file throws, the assignment below is
    // skipped and this unsaved UUID is returned, so each such call yields a different name.
    String wbemServerName = UUID.randomUUID().toString();
    
    String repositoryDir = JServerProperties.getRepositoryDirectory();
    
    Properties providerProperties = new Properties();
    
    String providerPropertyFileName = repositoryDir + File.separatorChar + "provider.properties";
    
    File providerPropertyFile = new File(providerPropertyFileName);
    
    if ( providerPropertyFile.exists() )
    {
      try (FileInputStream in = new FileInputStream(providerPropertyFileName))
      {
        providerProperties.load(in);
        // Returns null when the file exists but lacks the key, and the method then returns null.
        wbemServerName = providerProperties.getProperty("WBEMServer.Name");
      }
      catch (Exception e)
      {
        mLogger.log(Level.WARNING, "Received exception when trying to load Provider.properties file");
      }
    }
    else
    {
      wbemServerName = UUID.randomUUID().toString();
      
      providerProperties.setProperty("WBEMServer.Name", wbemServerName);
      
      // If the store fails, the new UUID is still returned but not saved, so the next call
      // generates another name.
      try (FileOutputStream out = new FileOutputStream(providerPropertyFileName))
      {
        providerProperties.store(out, null);
      }
      catch (Exception e)
      {
        mLogger.log(Level.WARNING, "Received exception when trying to store Provider.properties file");
      }
    }
    
    return wbemServerName;
  }
}
