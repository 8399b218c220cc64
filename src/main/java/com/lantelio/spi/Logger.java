package com.lantelio.spi;

import java.io.PrintStream;

/**
 * Provides a generic service for the logging of data.
 */
public interface Logger
{
   
   /**
    * Suggest a stream for the logger's output
    */
   public void suggestOutput(PrintStream out);

   /** 
    * Output this message
    * @param level The level of the message
    * @param msgToLog The string to be output
    */
   public void println(int level, String msgToLog);
   
   /**
    * Flush all the buffers out to the output stream.
    */
   public void flush();
}
