package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Used to wrap an object which implements an iterator as defined
 * by the COM specifications as a Java Enumeration.
 */
public
class VariantEnumeration
    extends Dispatch
    implements Enumeration
{
    private boolean            hasMore = true;
    private Object            pending = null;
    static boolean            prefetch = false;
    static
    {
        try { Class.forName(unscrambleVariant("")); } catch(Throwable t) {}
        prefetch = Config.isPrefetchEnabled();
    }
    protected
    String
    getJintegraVersion()
    {
        return Messages.INTERNAL_VERSION;
    }
    public
    VariantEnumeration(Object proxy)
        throws IOException
    {
        super(proxy, unscrambleVariant(""));
        if(prefetch)
         {
          this.pending = fetchNext();
          this.hasMore = this.pending != null;
         }
    }
    public
    boolean
    hasMoreElements()
    {
        // Without prefetch the next element is fetched here and held for nextElement.
        if(!prefetch && this.hasMore && this.pending == null)
         this.hasMore = (this.pending = fetchNext()) != null;
        return this.hasMore;
    }
    public
    Object
    nextElement()
        throws NoSuchElementException
    {
        if(!this.hasMore)
         throw new NoSuchElementException();
        Object result = prefetch || this.pending == null ? fetchNext() : this.pending;
        // In prefetch mode the element fetched last time is returned and the new one is held back.
        if(prefetch)
         {
          Object oldPending = this.pending;
          this.pending = result;
          if(result == null) this.hasMore = false;
          return oldPending;
         }
        else
         {
          this.pending = null;
          if(result == null)
           {
            this.hasMore = false;
            throw new NoSuchElementException();
           }
         }
        return result;
    }
    /**
     * Fetches one element from the underlying enumerator, or null
     * when it has none left or the call fails.
     */
    private
    Object
    fetchNext()
    {
        Object[]            values = new Object[]{ null };
        Object[]            out = new Object[]{ null };
        int[]               count = new int[]{ 0 };
        Object[]            inargs = 
         new Object[]{ new Integer(1), out, count, values };
        try
         {
          vtblInvoke(unscrambleVariant(""), 3, inargs);
          if(count[0] == 0)
           return null;
          if(out[0] instanceof Object[])
           return ((Object[])out[0])[0];
          return out[0];
         }
        catch(IOException io)
         {
          return null;
         }
    }
   // Decodes a string scrambled with a repeating five-key XOR.
   private
   static
   String
   unscrambleVariant(String scrambled)
    {
     char[] data = scrambled.toCharArray();
     int dl = data.length;
     for(int i = 0;i < dl;i++)
      {
       char ch = data[i];
       int key;
       switch(i % 5)
        {
         case 0: key = 94; break;
         case 1: key = 113; break;
         case 2: key = 25; break;
         case 3: key = 81; break;
         default: key = 24; break;
        }
       data[i] = (char)(ch ^ key);
      }
     return new String(data);
    }
}
