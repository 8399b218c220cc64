/*
 * Describes one COM collection interface to the runtime and helps expose Java collections through
 * it. Static initialization builds an InterfaceDesc from a Uuid, an interface class and five
 * member descriptions, then stores and registers it under its id, so loading the class is what
 * makes the interface known. findCollectionable tries a fixed list of Collectionable
 * implementations in turn. createEnumVariant uses the first match to wrap that implementation's
 * enumeration in a Variant.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Proxy for a COM collection interface.
 */
public
class _CollectionProxy
 extends Dispatch
{
    /**
     * Static fields initialize in textual order, so these caches are already non-null when
     * targetClass and interfaceDesc are built; the conditional branches below therefore take the
     * cached class and never reach classForName.
     */
    static Class targetClassCache = Collectionable.class;
    static Class interfaceClassCache = Collectionable.class;
    static Class paramClassCache = Object.class;
    /**
     * Candidate Collectionable implementations, tried in this order by findCollectionable.
     */
    private static final String[] classNames =
     {unscrambleNames(""),
      unscrambleNames(""),
     };
    public static final Class targetClass =
     _CollectionProxy.targetClassCache == null
      ? (_CollectionProxy.targetClassCache = classForName(unscrambleNames("")))
      : _CollectionProxy.targetClassCache;
    /**
     * In each of the five member descriptions, the Param list has one more entry than the Class
     * array: 2 to 1, 5 to 4, 1 to 0, 2 to 1 and 1 to 0.
     */
    static InterfaceDesc interfaceDesc =
     new InterfaceDesc(new Uuid(unscrambleNames("")),
                        _CollectionProxy.interfaceClassCache == null ? (_CollectionProxy.interfaceClassCache = classForName(unscrambleNames(""))) : _CollectionProxy.interfaceClassCache,
                        null,
                        7,
                        new MemberDesc[]
                        {
                         new MemberDesc
                         (unscrambleNames(""),
                          new Class[]{
                                      _CollectionProxy.paramClassCache == null ? (_CollectionProxy.paramClassCache = classForName(unscrambleNames(""))) : _CollectionProxy.paramClassCache,
                                     },
                          new Param[]{
                                      new Param
                                      (unscrambleNames(""),
                                       16396,
                                       2,
                                       8,
                                       null,
                                       null),
                                      new Param
                                      (unscrambleNames(""),
                                       12,
                                       20,
                                       8,
                                       null,
                                       null),
                                     }),
                         new MemberDesc
                         (unscrambleNames(""),
                          new Class[]{
                                      _CollectionProxy.paramClassCache == null ? (_CollectionProxy.paramClassCache = classForName(unscrambleNames(""))) : _CollectionProxy.paramClassCache,
                                      _CollectionProxy.paramClassCache == null ? (_CollectionProxy.paramClassCache = classForName(unscrambleNames(""))) : _CollectionProxy.paramClassCache,
                                      _CollectionProxy.paramClassCache == null ? (_CollectionProxy.paramClassCache = classForName(unscrambleNames(""))) : _CollectionProxy.paramClassCache,
                                      _CollectionProxy.paramClassCache == null ? (_CollectionProxy.paramClassCache = classForName(unscrambleNames(""))) : _CollectionProxy.paramClassCache,
                                     },
                          new Param[]{
                                      new Param
                                      (unscrambleNames(""),
                                       16396,
                                       2,
                                       8,
                                       null,
                                       null),
                                      new Param
                                      (unscrambleNames(""),
                                       16396,
                                       10,
                                       8,
                                       null,
                                       null),
                                      new Param
                                      (unscrambleNames(""),
                                       16396,
                                       10,
                                       8,
                                       null,
                                       null),
                                      new Param
                                      (unscrambleNames(""),
                                       16396,
                                       10,
                                       8,
                                       null,
                                       null),
                                      new Param
                                      ("",
                                       24,
                                       8,
                                       -842150451,
                                       null,
                                       null),
                                     }),
                         new MemberDesc
                         (unscrambleNames(""),
                          new Class[0],
                          new Param[]{
                                      new Param
                                      (unscrambleNames(""),
                                       3,
                                       20,
                                       8,
                                       null,
                                       null),
                                     }),
                         new MemberDesc
                         (unscrambleNames(""),
                          new Class[]{
                                      _CollectionProxy.paramClassCache == null ? (_CollectionProxy.paramClassCache = classForName(unscrambleNames(""))) : _CollectionProxy.paramClassCache,
                                     },
                          new Param[]{
                                      new Param
                                      (unscrambleNames(""),
                                       16396,
                                       2,
                                       8,
                                       null,
                                       null),
                                      new Param
                                      ("",
                                       24,
                                       8,
                                       -842150451,
                                       null,
                                       null),
                                     }),
                         new MemberDesc
                         (unscrambleNames(""),
                          new Class[0],
                          new Param[]{
                                      new Param
                                      (unscrambleNames(""),
                                       13,
                                       20,
                                       8,
                                       null,
                                       null),
                                     }),
                        }
                       );
    static
    {
        // Runs after interfaceDesc is built, since static initializers and blocks run top to
        // bottom; it indexes the description by its id and then registers that id.
        InterfaceDesc.intfs.put(interfaceDesc.iid, interfaceDesc);
        InterfaceDesc.register(interfaceDesc.iid);
    }
    /**
     * Returns the first of the known Collectionable classes that can
     * handle the given object, or null if none can.
     */
    static
    Collectionable
    findCollectionable(Object object)
    {
        // A fresh instance is created for each name on every call; any Throwable from loading,
        // construction, the cast or canHandle is swallowed, and the next name is tried.
        for(int i = 0;i < classNames.length;i++)
         {
          try
           {
            Collectionable col
             = (Collectionable)Class.forName(classNames[i]).newInstance();
            if(col.canHandle(object))
             return col;
           }
          catch(Throwable t) {}
         }
        // Also reached when every candidate fails or rejects the object.
        return null;
    }
    /**
     * Wraps the enumeration of a matching Collectionable in a Variant,
     * or returns null if no Collectionable handles the object.
     */
    static
    Variant
    createEnumVariant(Object object)
        throws IOException
    {
        // Callers get null when no implementation accepts the object; otherwise the enumeration
        // from _NewEnum is wrapped by EnumerationWrapper inside the Variant.
        Collectionable c = findCollectionable(object);
        if(c == null) return null;
        return new Variant
         (unscrambleNames(""),
          9,
          new EnumerationWrapper(c._NewEnum()));
    }
    protected
    String
    getJintegraVersion()
    {
        return Messages.CONFIG_VERSION;
    }
    static
    Class
    classForName(String name)
    {
        // Static field initializers may not throw checked exceptions, so ClassNotFoundException is
        // rethrown as the unchecked NoClassDefFoundError with the same message.
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    // Decodes a string scrambled with a repeating five-key XOR.
    private
    static
    String
    unscrambleNames(String scrambled)
    {
        char[]        data = scrambled.toCharArray();
        int        dl = data.length;
        // Same position-modulo-5 XOR scheme as the other decoders, with its own five keys.
        for(int i = 0;i < dl;i++)
        {
            char        ch = data[i];
            int        key;
            switch(i % 5)
            {
            case 0:
            key = 120;
            break;
            case 1:
            key = 26;
            break;
            case 2:
            key = 115;
            break;
            case 3:
            key = 33;
            break;
            default:
            key = 114;
            break;
            }
            data[i] = (char)(ch ^ key);
        }
        return new String(data);
    }
}
