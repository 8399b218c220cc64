/*
 * A serialisable holder for license details, the class and name mapping tables and a class list,
 * with no behaviour of its own.
 */
package com.lantelio.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

class SavedMappings implements Serializable {
    String company;
    String email;
    String licenseCode;
    Hashtable classMappings;
    Hashtable nameMappings;
    Vector classes;
}
