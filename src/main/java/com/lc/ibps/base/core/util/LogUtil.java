/*
 * Gives the calling thread's logging MDC either a whole map or, for null, an empty one.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

/**
 * 日志工具
 */
public class LogUtil {

	/**
	 * 设置当前线程的日志MDC，为null时清空
	 */
	public static void setMDC(Map<String, String> contextMap) {
		if (contextMap == null) {
			MDC.clear();
		} else {
			// setContextMap replaces every current entry with the map's contents rather than
			// merging them.
			MDC.setContextMap(contextMap);
		}
	}
}
