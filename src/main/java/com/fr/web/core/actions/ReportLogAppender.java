/*
 * A log4j appender that forwards each event into FRLogger under the name given at construction.
 * Each event is formatted with time, thread, level and category, then wrapped as a
 * java.util.logging record at the matching level. The record is time-stamped and added to that
 * name's records after the name is registered.
 */
package com.fr.web.core.actions;

import com.fr.general.FRLogLevel;
import com.fr.general.FRLogger;
import com.fr.general.LogRecordTime;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

import java.util.Date;
import java.util.logging.LogRecord;

/**
 * 日志信息的输出类
 * 
 *
 */
public class ReportLogAppender extends AppenderSkeleton {
	
	private String loggerName;
	
	public ReportLogAppender(String loggerName) {
		this.loggerName = loggerName;
		this.layout = new PatternLayout("%d{HH:mm:ss} %t %p [%c] %m%n");
		this.setName(loggerName);
	}

	protected void append(LoggingEvent loggingEvent) {
		writeEvent(loggingEvent);
	}

	public boolean requiresLayout() {
		return true;
	}
	
	/**
	 * 关闭Appender的资源
	 */
	public synchronized void close() {
		// Closing only sets the closed flag, once; this appender holds nothing else to release.
		if (closed) {
			return;
		}
		closed = true;
	}

	/**
	 * 输出日志消息
	 * 
	 * @param loggingEvent 日志事件
	 */
	public void writeEvent(LoggingEvent loggingEvent) {
		// Locking on the appender keeps the register-then-add steps of concurrent events from
		// interleaving.
		synchronized (this) {
			Level level = loggingEvent.getLevel();
			String msgString = this.layout.format(loggingEvent);
            LogRecord logRecord = new LogRecord(FRLogLevel.convertLog4jToJava(level),msgString);
            LogRecordTime recordTime = new LogRecordTime(new Date(),logRecord);
            FRLogger.getLogger().registLoggger(loggerName);
            FRLogger.getLogger().addRecordToUsers(loggerName,recordTime);
		}
	}

}
