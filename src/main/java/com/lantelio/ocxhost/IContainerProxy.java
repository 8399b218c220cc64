package com.lantelio.ocxhost;

import com.lantelio.jintegra.AuthInfo;
import com.lantelio.jintegra.AutomationException;
import com.lantelio.jintegra.Dispatch;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * The Dispatch for a container object: its members are called by name
 * through the object's IDispatch. The member names and the interface id of
 * IContainer are hidden and stay blank.
 */
class IContainerProxy extends Dispatch implements IContainer {

  /** Creates the container object of the class clsid on a host. */
  IContainerProxy(String clsid, String host, AuthInfo authInfo) throws IOException, UnknownHostException {
    super(clsid, host, authInfo);
  }

  /** A proxy for a container object already reached. */
  IContainerProxy(Object dispatch) throws IOException {
    super(dispatch, "");
  }

  public Object create(String progID) throws IOException, AutomationException {
    // The ProgID is the only argument. The created control is returned as the call gives it.
    return invokeMethodByName("", new Object[] {progID});
  }

  public void setVisible(boolean visible) throws IOException, AutomationException {
    // The flag is boxed because a dispatch call takes its arguments as objects.
    setPropertyByName("", new Boolean(visible));
  }

  public void move(int left, int top, int right, int bottom) throws IOException, AutomationException {
    // The callee reads the four boxed ints by position, in the order left, top, right, bottom.
    invokeMethodByName("", new Object[] {new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)});
  }

  public IContainer newContainer() throws IOException, AutomationException {
    // The returned object is wrapped in a new proxy, so a chain of containers is driven in the
    // same way.
    return new IContainerProxy(invokeMethodByName("", new Object[0]));
  }
}
