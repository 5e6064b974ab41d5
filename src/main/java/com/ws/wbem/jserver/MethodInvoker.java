package com.ws.wbem.jserver;

import java.lang.reflect.Method;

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
           // Failures of the invoked method are ignored
       }
    }
}
