package com.lantelio.ocxhost;

import com.lantelio.jintegra.AutomationException;

import java.io.IOException;

/**
 * The interface of the ActiveX container object on a host: creates
 * controls by ProgID, shows and moves its window, makes new containers.
 */
public interface IContainer {

  Object create(String progID) throws IOException, AutomationException;

  void setVisible(boolean visible) throws IOException, AutomationException;

  /**
   * Takes the four edges of the window, not a position with a width and height.
   */
  void move(int left, int top, int right, int bottom) throws IOException, AutomationException;

  /**
   * The new container is reached through a proxy of its own.
   */
  IContainer newContainer() throws IOException, AutomationException;
}
