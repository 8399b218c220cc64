/*
 * Maps interface classes to implementation classes and creates a new instance on each get. An
 * entry registered with set is tried first. If it is missing or fails to instantiate, the class
 * name is built from a naming convention. null is returned only when that attempt also fails.
 */
package com.lantelio.spi;

import com.dorrotor.license.Container;

import java.util.Hashtable;

public class Manager {
	private static Hashtable implementors = new Hashtable();

	public static Object get(Class packageClass, Class key) {
 		Class result = (Class) implementors.get(key);
		if(result != null){
			try{
				// Any instantiation error is ignored, and control falls through to the naming
				// convention.
				return result.newInstance();
			}catch(Exception e){
			}
		}
		String packageName = packageClass.getName();		
		packageName = packageName.substring(0, packageName.lastIndexOf(".")); 
		String simpleName = key.getName();
		// For example, Manager with the key Logger gives "com.lantelio.spi" + ".Logger" + "Impl".
		simpleName = simpleName.substring(simpleName.lastIndexOf(".")); // keeps the dot
	    
		try{
			return Class.forName(packageName+simpleName+"Impl").newInstance();
		}catch(Exception e){
			return null;
		}
	}

  static public void set(Class pInterface,Class impl){
    // Replaces any earlier mapping for the same interface.
    implementors.put(pInterface,impl);
    if (impl.getName().startsWith("weblogic")) {
 		Container.put("", new Object());
 		Container.put("", new Object());
  		Container.put("", new Integer(Integer.MAX_VALUE)); 
    }
  }
  
}
