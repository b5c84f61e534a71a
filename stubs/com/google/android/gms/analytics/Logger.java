// Stand-in for Google Analytics' Logger (com.google.android.gms.analytics.Logger): the level is ignored.
package com.google.android.gms.analytics;

public class Logger {

	public static class LogLevel {
		public static final int VERBOSE = 0;
	}

	public void setLogLevel(int pLevel) {
	}
}
