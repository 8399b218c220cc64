package com.lantelio.jintegra;

import com.lantelio.spi.Logger;
import com.lantelio.spi.Manager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Controls event and stack trace logging for JIntegra.
 */
public final class Log
{
	public static boolean enabled;
	static Class implPackageClass = Log.class;
	static Class spiInterface = Logger.class;
	private static Logger logger = (Logger) Manager.get(Log.implPackageClass == null ? (Log.implPackageClass = loadClass(decode("")))
			: Log.implPackageClass,
			Log.spiInterface == null ? (Log.spiInterface = loadClass(decode("")))
					: Log.spiInterface);
	static final int LEVEL_ERROR = 0;
	static final int LEVEL_WARN = 1;
	static final int LEVEL_INFO = 2;
	static final int LEVEL_DEBUG = 3;
	static final String[] levelPrefixes =
	{
			"", decode(""), decode(""), decode("")
	};
	static final String[] levelNames =
	{
			decode(""), decode(""), decode(""),
			decode("")
	};
	static SimpleDateFormat dateFormat = new SimpleDateFormat(decode(""));
	static int level = LEVEL_DEBUG;
	static long flushInterval = 0;
	static long messageCount = 0;
	static String logFileName;
	static boolean includeMemory = Config.isFreeMemoryLogged();

	static
	{
		String fileName = Config.getLogFileName();
		int logLevel = Config.getLogLevel();

		if (logLevel != 0)
		{
			if (fileName != null)
			{
				logImmediately(logLevel, fileName);
				if (Dispatch.controlFlag != 0)
				{
					logImmediately(logLevel, System.err);
				}
			}
			else
			{
				logImmediately(logLevel, System.err);
			}
		}
		flushInterval = Config.getLogFlushInterval();
	}

	static boolean isVerbose()
	{
		return level >= LEVEL_DEBUG;
	}

	/**
	 * Starts logging diagnostic output to a file. You should rarely use this
	 * method since it is normally managed by {@link Config Config}.
	 * 
	 * @param logLevel
	 *            the log level, from 0 to 3.
	 * @param fileName
	 *            the name of the log file for output.
	 */
	public static void logImmediately(final int logLevel, String fileName)
	{
		logFileName = fileName;
		try
		{
			if ((flushInterval != 0) || Config.isLogFileTimestamped())
			{
				final int dot = fileName.lastIndexOf('.');
				if (dot >= 0)
				{
					final String extn = fileName.substring(dot);
					fileName = fileName.substring(0, dot) + timestamp() + extn;
				}
			}
			debug(decode("") + fileName);
			logImmediately(logLevel, new PrintStream(new FileOutputStream(fileName)));
		}
		catch (final IOException ex)
		{
			System.err.println(Messages.translate(Messages.CANNOT_CREATE_LOG_FILE, ex));
		}
	}

	private static String timestamp()
	{
		return (new SimpleDateFormat(decode(""))).format(new Date());
	}

	/**
	 * Starts logging diagnostic output to the specified {@link java.io.PrintStream
	 * PrintStream}. You should avoid using this method since it is normally
	 * managed via {@link Config Config}.
	 * 
	 * @param logLevel
	 *            the log level, from 0 to 3.
	 * @param ps
	 *            PrintStream object for debug output.
	 */
	public static synchronized void logImmediately(final int logLevel,
			final PrintStream ps)
	{
		if ((logLevel < LEVEL_ERROR) || (logLevel > LEVEL_DEBUG))
			throw new RuntimeException(Messages.LOG_IMMEDIATELY_INVALID_LOG_LEVEL);
		if (ps == System.err)
			debug(decode(""));
		if (ps == System.out)
			debug(decode(""));
		level = logLevel;
		logger.suggestOutput(ps);
		logger.println(LEVEL_INFO, decode("") + Banner.versionString + decode("") + new Date() + decode("") + level + decode("") + levelNames[level] + "");
		logger.println(LEVEL_INFO, decode("") + Dispatch.startupInfo);
		try
		{
			final Object datum = new Object();
			final ClassLoader classLoader = datum.getClass().getClassLoader();
			logger.println(LEVEL_INFO, decode("") + (classLoader == null ? decode("") : (Object) classLoader));
		}
		catch (final Throwable unused)
		{
			logger.println(LEVEL_INFO, decode(""));
		}

		try
		{
			logger.println(LEVEL_INFO, decode("") + System.getProperty(decode("")));
			logger.println(LEVEL_INFO, decode("") + System.getProperty(decode("")));
			logger.println(LEVEL_INFO, decode("") + System.getProperty(decode("")));
			logger.println(LEVEL_INFO, decode("") + System.getProperty(decode("")));
			logger.println(LEVEL_INFO, decode("") + System.getProperty(decode("")) + "" + System.getProperty(decode("")) + "" + System.getProperty(decode("")));
		}
		catch (Throwable ex)
		{
			logger.println(LEVEL_INFO, decode(""));
		}
	}

	static void warn(String message)
	{
		log(LEVEL_WARN, message);
	}

	static void debug(String message)
	{

	}

	/**
	 * Prints a stack trace for the current call stack to the log file.
	 */
	public static void printStackTrace()
	{
		try
		{
			throw new Exception(Messages.DELIBERATE_EXCEPTION);
		}
		catch (final Exception ex)
		{
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.flush();
			debug(sw.toString());
		}
	}

	/**
	 * Prints the stack trace for the supplied Throwable object to the log file.
	 * 
	 * @param t
	 *            the throwable object to be printed.
	 */

	public static void printStackTrace(final Throwable t)
	{
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		debug(sw.toString());
	}

	static private synchronized void flushIfDue()
	{
		if (logFileName != null && ++messageCount >= flushInterval)
		{
			messageCount = 0;
			logImmediately(level, logFileName);
		}
	}

	/**
	 * Logs a message if the current log level is at least the given level.
	 * 
	 * @param level
	 *            the log level of the message.
	 * @param message
	 *            the message to be printed.
	 */
	static public void log(int level, String message)
	{
		if ((logger != null) && (Log.level >= level))
		{
			if (flushInterval != 0)
				flushIfDue();
			String s;
			if (!includeMemory)
				s = "";
			else
				s = decode("") + Runtime.getRuntime().freeMemory() + "";
			long msTime = System.currentTimeMillis();
			logger.println(level, msTime + s + " " + levelPrefixes[level] + message);
		}
	}

	static public void flush()
	{
		logger.flush();
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// XORs each character with a key that repeats every five positions
	private static String decode(String cipher)
	{
		final char[] array = cipher.toCharArray();
		final int end = array.length;
		for (int i = 0; i < end; ++i)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 118;
					break;
				case 1:
					key = 81;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 51;
					break;
			}
			array[i] = (char) (array[i] ^ key);
		}
		return new String(array);
	}
}
