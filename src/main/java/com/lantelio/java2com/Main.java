/*
 * Turns a set of Java classes into a type-library text file, a companion Java source file and
 * per-class wrappers. With no arguments or one special argument it hands off to a dialog; with a
 * settings-file path it reads the settings, sets up the class loader and UUID cache, then calls
 * writeTypeLibrary. writeTypeLibrary calls analyzeClasses to resolve and queue the classes and to
 * build one ComClassInfo per class, then sorts them by name and writes both files in a fixed
 * order. All state is held in public static fields (the analysis queue, the results table, the
 * library UUID, the struct class list and the mapping flag), so each run overwrites the previous
 * one.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Main {
    private final static String EMPTY = ""; 
    /**
     * Built once when the class is initialised, from the help message and the current version.
     */
    private final static String USAGE = Messages.translate(Messages.MAIN_HELP_MESSAGE, Version.getVersion());

    
    public static Vector classesToAnalyze;
    public static Hashtable classesAnalyzed;
    /**
     * A fresh random UUID turned into a String by concatenation; main replaces it with the value
     * from the settings file.
     */
    public static String typelibUuid = new Uuid()+EMPTY;
    /**
     * Filled by the static initializer below; these classes are left out of the IID listing and
     * written through writeProperties instead.
     */
    public static Vector structClasses = new Vector();
    /**
     * True when the named system property is set to any value at all, even an empty one; it makes
     * writeTypeLibrary call saveNameMappings on every analyzed class.
     */
    public static boolean mapAll = System.getProperties().getProperty(decodeString(EMPTY)) != null;
    static {
    	try
    	{
            String structsToRegister = System.getProperty(decodeString(EMPTY));
            if (structsToRegister!=null)
            {
                try
                {
                	// Walks a ';'-separated list: for "a.B;c.D" the loop resolves "a.B" and leaves
                	// "c.D" in structsToRegister. A name that can't be resolved is skipped, and
                	// any other exception drops the rest of the list.
                	int ndx = structsToRegister.indexOf(';');
                    while(ndx != -1)
                    {
                    	String cls = structsToRegister.substring(0, ndx);
                    	try { structClasses.addElement(GenNetClassLoader.getClassForName(cls)); } catch (ClassNotFoundException e) { }
                    	structsToRegister = structsToRegister.substring(ndx+1);
                    	ndx = structsToRegister.indexOf(';');
                    }
                    // The last segment, or the whole value when there is no ';', is resolved here,
                    // because the loop only handles names that are followed by a separator.
                    try { structClasses.addElement(GenNetClassLoader.getClassForName(structsToRegister)); } catch (ClassNotFoundException e) { }
               	}
                catch(Exception e) { 
                }
            }
    		
    	}
    	catch (Exception e)
    	{
    	}
    }
    
    /**
     * Two or more arguments print the usage text; exactly one is either the dialog switch or the
     * path of a settings file.
     */
    public static void main(String args[]) throws ClassNotFoundException, IOException {        
        if (args.length == 0) {
            MainDialog.main(args);
            return;
        } else if (args.length != 1) {
            System.out.println(USAGE);
            return;
        } else if (args[0].equals(decodeString(EMPTY))) {
            ClassicMainDialog.main(args);
            return;
        } else { 
            try {
                File f = new File(args[0]);
                // A missing file ends the run with exit status 0, the same status as a successful
                // run.
                if (!f.exists()) {
                    System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
                    System.exit(0);
                }
                String path = f.getPath();
                FileInputStream fis = new FileInputStream(f);
                 
                // Only a path with the expected suffix (compared in lower case) is processed. Any
                // other path returns without reaching System.exit.
                if (!path.toLowerCase().endsWith(decodeString(EMPTY))) {
                    // the file has a different extension
                    fis.close();
                    return;
                } else {
                    // The pushback buffer lets the reader unread up to two characters while
                    // parsing.
                    PushbackReader pr = new PushbackReader(new InputStreamReader(fis), 2);
                    SettingsReader sr = new SettingsReader(pr);
                    // The stream is closed before Settings is built, so Settings can use only what
                    // SettingsReader has already read; any later read from pr would fail.
                    pr.close();
                    Settings s = new Settings(sr);
                    // An empty classes section is reported as a missing or corrupted file, and the
                    // run stops with status 0.
                    if (s.classesSection.text.length() == 0) {
                        System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
                        System.exit(0);
                    }
                    typelibUuid = s.typeLibrarySection.attributes.get(decodeString(EMPTY))+EMPTY;
                    // The class-path section is optional. When it is present, the class loader is
                    // created from its entries before any class name is resolved.
                    if (s.classPathSection != null) {
        		           Vector classNamesVector = new Vector();
        		            StringTokenizer st = new StringTokenizer(s.classPathSection.text, EMPTY);
        		            while (st.hasMoreTokens())
        		                classNamesVector.add(st.nextToken());
        		            GenNetClassLoader.createClassLoader((String[])classNamesVector.toArray(new String[0]));        		            
        		        }
    		    
                    // Set before writeTypeLibrary so that the ComClassInfo objects built during
                    // analysis can use the UUIDs saved in the settings.
                    ComClassInfo.setUuidCache(s.detailsMap);
                    
                    // Passing a null status bar sends all progress text to standard output.
                    writeTypeLibrary(
                        s.typeLibrarySection.attributes.get(decodeString(EMPTY))+EMPTY,
                        s.classesSection.text,
                        s.typeLibrarySection.attributes.get(decodeString(EMPTY))+EMPTY,
                        null,
                        s.nameMap);
                }
            } catch (Exception e) {
                // Any failure in batch mode is printed together with its stack trace, after which
                // the run still exits with status 0.
                System.out.println(e);
                e.printStackTrace();
            }
        }  
        System.exit(0);
    }

    
    /**
     * Resolves the classes named by generateFrom, analyzes every queued class and returns a table
     * from Class to ComClassInfo. ClassNotFoundException and IOException propagate to the caller.
     */
    static Hashtable analyzeClasses(
    	String generateFrom,
    	TextField statusBar,
    	String typelibName,
    	Hashtable nameOverrides 
    ) throws ClassNotFoundException, IOException {
    	
    	// Overrides must be registered before any ComClassInfo is constructed below.
    	ComClassInfo.setNameOverrides(nameOverrides);
        // Both shared collections are replaced on each call, so nothing carries over from an
        // earlier run.
        classesToAnalyze = new Vector();
        classesAnalyzed = new Hashtable();
         
        Class cls;
        StringTokenizer st;
        if (generateFrom.trim().equals(EMPTY)) {
            String[] classNames = new File(EMPTY).list();
            // list() returns null when the directory can't be read; in that case nothing is queued
            // from this branch.
            if (classNames != null) {            	
                for (int i1=0; i1<classNames.length; i1++) { 
                    // Only names ending in the decoded suffix are used, with the suffix stripped
                    // off to give the class name.
                    if (classNames[i1].endsWith(decodeString(EMPTY))) { 
                        ComClassInfo.queueType(GenNetClassLoader.getClassForName(
                            classNames[i1].substring(
                                0,
                                classNames[i1].length()-decodeString(EMPTY).length()))); 
                    }
                }
            }
        } else if (generateFrom.trim().endsWith(decodeString(EMPTY))) {
            // The finally block closes the archive even if resolving one of its classes throws.
            ZipFile zipFile = new ZipFile(generateFrom);
            try {
                Enumeration entries = zipFile.entries();
                String fileName;
                while (entries.hasMoreElements()) { 
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    if (!entry.isDirectory()) {
                        //
                        // Zip entry names use FORWARD slashes
                        fileName = entry.getName().replace('/', '.');
                        if (fileName.endsWith(decodeString(EMPTY))) {
                            cls = GenNetClassLoader.getClassForName(
                                fileName.substring(
                                    0,
                                    fileName.length()-decodeString(EMPTY).length()));
                            ComClassInfo.queueType(cls);
                        }
                    } 
                }
            } finally {
                zipFile.close();
            }
        } else {
            // Otherwise generateFrom is a delimited list of class names; the first name that can't
            // be resolved aborts the whole analysis.
            st = new StringTokenizer(generateFrom, decodeString(EMPTY));
            while (st.hasMoreTokens()) {
            	cls = GenNetClassLoader.getClassForName(st.nextToken());
                ComClassInfo.queueType(cls);
            }
        } 
        // FIFO drain: the size is checked again on every pass, so classes appended while
        // ComClassInfo objects are being built are analyzed too.
        while (classesToAnalyze.size() > 0) {
            cls = (Class) (classesToAnalyze.firstElement());
            classesToAnalyze.removeElementAt(0);
            if (statusBar != null) {
                statusBar.setText(Messages.translate(Messages.ANALYZING_CLASS, cls));       
            } else {
                System.out.println(Messages.translate(Messages.ANALYZING_CLASS, cls));
            }
            try {
                // Keyed by Class, so putting the same class again replaces its earlier entry.
                classesAnalyzed.put(cls, new ComClassInfo(cls, typelibName));
            } catch (ExceptionInInitializerError e) {
                if (statusBar != null) {
                    statusBar.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));  
                } else {
                    System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
                }
                // Rethrown after reporting, so the run stops at the first class whose static
                // initialisation fails.
                throw e;
            }
        }
        
        return classesAnalyzed;
    }
    
    static void writeTypeLibrary(
        String outputDir,
        String generateFrom,
        String typelibName, TextField statusBar,
       Hashtable nameOverrides
        ) throws ClassNotFoundException, IOException {

        // Reset for each run; the final message reads this flag after the wrappers have been
        // written.
        ComClassInfo.wrappersBroken = false;
         
        classesAnalyzed = analyzeClasses(generateFrom, statusBar, typelibName, nameOverrides);
        //
        //________________________________ Sorting classes alphabetically...
        ComClassInfo clazz, clazzToInsert;
        // Insertion sort by fully qualified name: with B, A, C the list becomes [B], then [A,B]
        // because A comes before B, then [A,B,C] because C is appended. The order is stable for
        // any equal names.
        Vector sortedClasses = new Vector();
        int i;
        for (Enumeration e = classesAnalyzed.elements(); e.hasMoreElements();) {
            clazzToInsert = (ComClassInfo) e.nextElement();
            String theName = clazzToInsert.wrappedClass.getName();
            boolean foundPlace = false;
            for (i=0; i<sortedClasses.size(); i++) {
                clazz = (ComClassInfo) sortedClasses.elementAt(i);
                if (theName.compareTo(clazz.wrappedClass.getName())<0) {
                    sortedClasses.insertElementAt(clazzToInsert, i);
                    foundPlace = true;
                    break; 
                }
            }
            if (!foundPlace) {
                sortedClasses.addElement(clazzToInsert);
            }
        }
        if (mapAll)
        {
        	for (Enumeration e = sortedClasses.elements(); e.hasMoreElements();) {
        		((ComClassInfo)e.nextElement()).saveNameMappings();
        	}
        }
        
        //
        //___________________________________________ Writing OUT file
        if (statusBar != null) {
            statusBar.setText(Messages.translate(Messages.CREATING_TYPE_LIB, typelibName));
        } else {
            System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, typelibName));
        }
         
        String defaultFileOutName = typelibName; 
        // The suffix is added only when typelibName doesn't already end with it.
        if (!defaultFileOutName.endsWith(decodeString(EMPTY)))
            defaultFileOutName += decodeString(EMPTY);        
        File idlFile = new File(outputDir, defaultFileOutName); 
        PrintStream p = new PrintStream(new FileOutputStream(idlFile));
        p.println(EMPTY);
        p.println(decodeString(EMPTY)+
            typelibUuid+
            decodeString(EMPTY));
        p.println(decodeString(EMPTY));
        String key = typelibName+decodeString(EMPTY)+generateFrom+decodeString(EMPTY);
        // A key of 255 characters or more is shortened by cutting key.length()-240 characters from
        // the end of generateFrom; for a 300-character key that is 60 characters. When
        // generateFrom is no longer than that amount, the key is left unchanged.
        if (key.length() >= 255)
		{
			int idx = key.length()-240;
			String truncGen = generateFrom.substring(0, Math.max(0, generateFrom.length()-idx))+decodeString(EMPTY); 
			if (generateFrom.length()-idx > 0)
		        key = typelibName+decodeString(EMPTY)+truncGen+decodeString(EMPTY);
        }
        p.println(decodeString(EMPTY)+key+decodeString(EMPTY));
        p.println(EMPTY);

        p.println(decodeString(EMPTY)+typelibName+decodeString(EMPTY)); 
        p.println(decodeString(EMPTY));
        p.println(EMPTY);
        p.println(decodeString(EMPTY));

        // Every class's header is written before any interface, and every interface before any
        // constants.
        for (Enumeration e = sortedClasses.elements(); e.hasMoreElements();) {
            clazz = (ComClassInfo) e.nextElement();
            clazz.writeHeader(p);
        }
        p.println(EMPTY);
        for (Enumeration e = sortedClasses.elements(); e.hasMoreElements();) {
            clazz = (ComClassInfo) e.nextElement();
            clazz.writeIdlInterface(p);
        }

        for (Enumeration e = sortedClasses.elements(); e.hasMoreElements();) {
            clazz = (ComClassInfo) e.nextElement();
            clazz.writeConstants(p);
        }  
         
         
        File javaFile = new File(outputDir, decodeString(EMPTY));
        PrintStream javaOut = new PrintStream(new FileOutputStream(javaFile));
        // The package line is written only when packageName is not the EMPTY instance.
        if (ComClassInfo.packageName != EMPTY) 
        {
     	  javaOut.println(decodeString(EMPTY)+ComClassInfo.packageName+EMPTY);
        }
        
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println("");
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        for (Enumeration e = sortedClasses.elements(); e.hasMoreElements();) {
            ComClassInfo clz = (ComClassInfo) e.nextElement();
            // Each class that isn't a struct gets one line with its name and its formatted IID.
            if (!structClasses.contains(clz.wrappedClass))
            	javaOut.println(decodeString(EMPTY)+clz.wrappedClass.getName()+decodeString(EMPTY)+ComClassInfo.formatUuid(clz.getIid())+decodeString(EMPTY));
        }
        //
        // UDTs
        //
        if (structClasses.size() > 0) {
            for (Enumeration e = sortedClasses.elements(); e.hasMoreElements();) {
                ComClassInfo clz = (ComClassInfo) e.nextElement();
                if (structClasses.contains(clz.wrappedClass))
                	clz.writeProperties(javaOut, p, typelibUuid);
            }
        }
        
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(EMPTY);
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(EMPTY);
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(EMPTY);
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(decodeString(EMPTY));
        javaOut.println(EMPTY);
        // javaOut is closed first; p gets its final line afterwards because writeProperties may
        // still write to it until this point.
        javaOut.close();
        p.println(EMPTY);
        p.close();

        // Wrappers are written only after both files are closed; ComClassInfo.wrappersBroken is
        // read right after this loop.
        for (Enumeration e = sortedClasses.elements(); e.hasMoreElements();) {
            ComClassInfo clz = (ComClassInfo) e.nextElement();
            clz.writeWrapper(statusBar, outputDir);        	
        }

        String successFileName = typelibName+decodeString(EMPTY);
        // When the flag is set, the warnings notice is appended to the completion message.
        if (ComClassInfo.wrappersBroken)         
            successFileName += decodeString(EMPTY)+
                Messages.THERE_WERE_WARNINGS;
        if (statusBar != null) {
            statusBar.setText(successFileName);
        } else {
            System.out.println(successFileName);
        } 
    }

// XOR-decodes an obfuscated string constant
private static String decodeString(String s)
{
	// The five-character key repeats: position n uses k[n % 5], so position 7 uses k[2]. The
	// result has the same length as the input, and applying the method twice returns the input
	// unchanged.
	char k[] = new char[]{ 85, 75, 47, 78, 57 };
	char x[] = s.toCharArray();
	for (int n = 0, len = x.length; n < len; n++)
		x[n] ^= k[n % 5];
	return new String(x);

}

}
