/*
 * Keeps a per-thread map of named values that the tenant and access-token helpers share. Keys from
 * different callers live in the same map.
 */
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的上下文值
 */
public class ThreadContextUtil {
	/**
	 * Each thread gets its own HashMap, created on that thread's first access.
	 */
	private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

	public static Object get(String key) {
		return CONTEXT.get().get(key);
	}

	public static void set(String key, Object value) {
		CONTEXT.get().put(key, value);
	}

	public static void remove(String key) {
		CONTEXT.get().remove(key);
	}

	/**
	 * 清除当前线程的全部上下文值
	 */
	public static void cleanAll() {
		// Drops the whole map, tenant and token values included; the next access on this thread
		// starts from a new empty map.
		CONTEXT.remove();
	}
}
