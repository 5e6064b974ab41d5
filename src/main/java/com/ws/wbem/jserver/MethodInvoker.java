package com.ws.wbem.jserver;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

final class MethodInvoker implements Runnable 
{
    final Method method;
    
    MethodInvoker(Method m) { method = m; }
    
    @Override
    public void run() 
    {
       try 
       {
           // Called with a null target and no arguments, so the method must be static and take no
           // parameters.
           method.invoke(null,(Object[])null);
       } 
       catch (Exception e)
       {
           // The invoked method's failure cannot be thrown from run, so it is logged
           Logger.getLogger("com.ws.wbem.jserver").log(Level.SEVERE, "Invoking " + method + " failed", e);
       }
    }
}
