/*
 * Prints a banner, then lines that pair labels with this package's version and with JVM system
 * properties. The other public methods only return fixed version constants. If building any line
 * fails, the remaining lines are replaced by one fallback message.
 */
package com.lantelio.jintegra;

/**
 * Reports the version of the Jintegra package you are currently running.
 */
public final
class Version
{
    /**
     * Displays information about the Jintegra package and the JVM
     * you are running.
     */
    public static
    void
    main(String[] argv)
        throws Exception
    {
        System.out.println(Banner.bannerText);
        System.out.println("");
        // Any Throwable, such as a SecurityException from System.getProperty, stops the remaining
        // lines; lines already printed stay on the output.
        try
         {
          System.out.println
           (unscrambleVersion("") 
            + Messages.IS + " " + getVersion());
          System.out.println
           (unscrambleVersion("") 
            + Messages.IS + " " + System.getProperty(unscrambleVersion("")));
          System.out.println
           (unscrambleVersion("") 
            + Messages.IS + " " + System.getProperty(unscrambleVersion("")));
          System.out.println
           (unscrambleVersion("") 
            + Messages.IS + " " + System.getProperty(unscrambleVersion("")));
          System.out.println
           (unscrambleVersion("") 
            + System.getProperty(unscrambleVersion("")));
          // Three property values are joined onto this one line.
          System.out.println
           (unscrambleVersion("")
            + Messages.IS + " " + System.getProperty(unscrambleVersion("")) + ""
            + System.getProperty(unscrambleVersion("")) + ""
            + System.getProperty(unscrambleVersion("")));
         }
        catch(Throwable t)
         {
          System.out.println(Messages.CANNOT_GET_JVM_VERSION_INFO);
         }
    }
    /**
     * Returns the version information.
     */
    public static
    String
    getVersion()
    {
        // The same string that main prints after the banner.
        return Banner.versionString;
    }
    public static
    String
    getRootVersion()
    {
        return Messages.ROOT_VERSION;
    }
    public static
    String
    getSBVersion()
    {
        return Messages.SB_VERSION;
    }
    // Decodes a string scrambled with a repeating five-key XOR.
    private
    static
    String
    unscrambleVersion(String scrambled)
    {
        char[]        data = scrambled.toCharArray();
        int        dl = data.length;
        // Each character is XORed with a key chosen by its position modulo 5, so positions 0, 5,
        // 10 and so on share a key.
        for(int i = 0;i < dl;i++)
        {
            char        ch = data[i];
            int        key;
            switch(i % 5)
            {
            case 0:
            key = 10;
            break;
            case 1:
            key = 25;
            break;
            case 2:
            key = 35;
            break;
            case 3:
            key = 39;
            break;
            default:
            key = 40;
            break;
            }
            data[i] = (char)(ch ^ key);
        }
        return new String(data);
    }
}
