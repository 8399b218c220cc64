package com.lantelio.spi;

import com.dorrotor.license.Container;

import java.util.Hashtable;

public class Manager {
	private static Hashtable implementors = new Hashtable();

	public static Object get(Class pInterface, Class key) {
 		Class result = (Class) implementors.get(key);
		if(result != null){
			try{
				return result.newInstance();
			}catch(Exception e){
			}
		}
		String s = pInterface.getName();		
		s = s.substring(0, s.lastIndexOf(".")); 
		String s2 = key.getName();
		s2 = s2.substring(s2.lastIndexOf("."));
	    
		try{
			return Class.forName(s+s2+"Impl").newInstance();
		}catch(Exception e){
			return null;
		}
	}

  static public void set(Class pInterface,Class impl){
    implementors.put(pInterface,impl);
    if (impl.getName().startsWith("weblogic")) {
 		Container.put("", new Object());
 		Container.put("", new Object());
  		Container.put("", new Integer(Integer.MAX_VALUE)); 
    }
  }
  
}
