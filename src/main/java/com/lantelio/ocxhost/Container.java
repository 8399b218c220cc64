/*
 * Wraps a remote automation object behind an IContainerProxy and forwards property access, method
 * calls and window operations to it. Each constructor builds the proxy once: the String and
 * AuthInfo variants create a new instance by class id, and Container(Object) wraps a dispatch that
 * already exists. Most forwarders re-throw proxy exceptions after refreshing their stack trace,
 * and release() hands the proxy to Cleaner.
 */
package com.lantelio.ocxhost;

import com.lantelio.jintegra.AuthInfo;
import com.lantelio.jintegra.AutomationException;
import com.lantelio.jintegra.Cleaner;
import com.lantelio.jintegra.Dispatch;
import com.lantelio.jintegra.RemoteObjRef;

import java.io.IOException;
import java.net.UnknownHostException;

public class Container implements RemoteObjRef,IContainer {

  private static final String emptyString = "";

  /**
   * Set by every constructor and reached by every forwarding method; release() leaves this
   * reference in place.
   */
  private IContainerProxy proxy =  null;

  protected String getJintegraVersion() {
    return decodeString(emptyString);
  }

  public IContainer getAsIContainer() {
    return proxy;
  }

  /**
   * Compares the argument with the proxy, not with this wrapper, so the result depends on
   * proxy.equals.
   */
  public boolean equals(Object o) { // delegates to the proxy
    return proxy == null?false:proxy.equals(o);
  }

  /**
   * Wraps the running object's dispatch through Container(Object), so no new instance is created.
   */
  public static com.lantelio.ocxhost.Container getActiveObject()  throws AutomationException, IOException {
    return new com.lantelio.ocxhost.Container(Dispatch.getActiveObject(decodeString(emptyString)));
  }

  public static com.lantelio.ocxhost.Container bindUsingMoniker(java.lang.String moniker) throws AutomationException, IOException {
    return new com.lantelio.ocxhost.Container(Dispatch.bindUsingMoniker(moniker));
  }

  public Dispatch getJintegraDispatch() {
    return proxy;
  }


  /**
   * Chains to the main constructor with a decoded class id and no authentication.
   */
  public Container() throws IOException, java.net.UnknownHostException {
    this(decodeString(emptyString),(AuthInfo)null);
  }


  public Container(java.lang.String clsid) throws IOException, java.net.UnknownHostException  {
    this(clsid,(AuthInfo)null);
  }


  public Container(AuthInfo authInfo) throws IOException, java.net.UnknownHostException  {
    this(decodeString(emptyString),authInfo);
  }


  /**
   * The decoded constant, the class id and the credentials all go to the proxy, which creates the
   * remote instance.
   */
  public Container(java.lang.String clsid, AuthInfo authInfo) throws IOException, java.net.UnknownHostException  {
    proxy = new IContainerProxy(decodeString(emptyString),clsid,authInfo);
  }
  

  /**
   * Reuses an existing dispatch, such as one from getActiveObject or bindUsingMoniker.
   */
  public Container(Object dispatch) throws IOException  {
    proxy = new IContainerProxy(dispatch);
  }


  // releases the underlying proxy
  public void release() { 
    Cleaner.release(proxy);
  }

  public Object getPropertyByName(java.lang.String propertyName) throws NoSuchFieldException,IOException,AutomationException {
    try {
      return proxy.getPropertyByName(propertyName);
    } catch (AutomationException ae) {
      // fillInStackTrace records the stack at this frame, so the re-thrown trace starts in
      // Container rather than inside the proxy.
      ae.fillInStackTrace();
      throw ae;
    }
    catch (NoSuchFieldException nsfe) {
      nsfe.fillInStackTrace();
      throw nsfe;
    }
  }

  public Object getPropertyByName(java.lang.String propertyName, Object arg) throws NoSuchFieldException,IOException,AutomationException {
    try {
      return proxy.getPropertyByName(propertyName,arg);
    } catch (AutomationException ae) {
      ae.fillInStackTrace();
      throw ae;
    }
    catch (NoSuchFieldException nsfe) {
      nsfe.fillInStackTrace();
      throw nsfe;
    }
  }

  public Object invokeMethodByName(java.lang.String methodName, Object[] args) throws NoSuchMethodException,IOException,AutomationException {
    // Unlike the other forwarders, this one passes exceptions on with their traces unchanged.
    return proxy.invokeMethodByName(methodName,args);
  }

  public Object create(java.lang.String progID) throws IOException, AutomationException 
  {
    try {
      return proxy.create(progID);}
    catch (AutomationException ae) {
      ae.fillInStackTrace();
      throw ae;
    }
    
  }

  public void setVisible(boolean visible) throws IOException, AutomationException 
  {
    try {
      proxy.setVisible(visible);} 
      catch (AutomationException ae) {
      ae.fillInStackTrace();
      throw ae;
    }
    
  }

  public void move(int left, int top, int right, int bottom) throws IOException, AutomationException 
  {
    try {
      proxy.move(left, top, right, bottom);} 
      catch (AutomationException ae) {
      ae.fillInStackTrace();
      throw ae;
    }
    
  }

  public IContainer newContainer() throws IOException, AutomationException {
    try {
    return proxy.newContainer();} 
        catch (AutomationException ae) {
      ae.fillInStackTrace();
      throw ae;
    }
  }

  // XOR-decodes an obfuscated string with a repeating 5-value key
  private static String decodeString(String s) {
	   // Works on a copy of the characters, so the argument string is not changed.
	   char[] cs = s.toCharArray();
	   int l = cs.length;
	   for (int i = 0; i < l; i++) {
	      int c = cs[i];
	      // The key is chosen by position: for i = 7, 7 % 5 = 2, so that character is XORed with
	      // 19. Running the method twice on the same text gives back the input.
	      switch (i % 5) {
	         case 0:
	            c ^= '[';
	            break;
	         case 1:
	            c ^= 26;
	            break;
	         case 2:
	            c ^= 19;
	            break;
	         case 3:
	            c ^= 84;
	            break;
	         default:
	            c ^= 5;
	            break;
	      }
	      // All key values are below 128, so each result still fits in a char.
	      cs[i] = (char) c;
	   }
	   return new String(cs);
   }

}
