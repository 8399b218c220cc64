package com.lantelio.jintegra;

/**
 * Calls COM objects from Java, and holds the runtime's static state.
 */
public class Dispatch {
	static int mode;
	static int controlFlag;
	static int flip_data_packets;
	/** An obfuscation flag like the ones above (0), read by BindPdu. */
	static int flowFlag;
	/** What the runtime was started with, for the log. */
	static String startupInfo;

	private static com.lantelio.spi.Executor executor;
	private static boolean executorStarting;

	/** Sets the executor that runs the requests of COM clients and the periodic tasks. */
	static void setExecutor(com.lantelio.spi.Executor e) {
		executor = e;
	}

	/** The executor; made through Manager by ExecutorInitializer on first use. */
	static synchronized com.lantelio.spi.Executor getExecutor() {
		if (executor == null && !executorStarting) {
			executorStarting = true;
			java.security.AccessController.doPrivileged(new ExecutorInitializer());
		}
		return executor;
	}

	/** Called by ExecutorInitializer before it makes the executor. */
	static void prepare() {
	}

	/** Called by ExecutorInitializer once the executor is made. */
	static void start() {
	}
}
