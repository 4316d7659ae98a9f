/*
 * Holds the current access token in the shared per-thread map under a key of its own.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.base.core.util.ThreadContextUtil;

/**
 * 当前线程的访问上下文
 */
public class ContextUtil {
	private static final String CURRENT_ACCESS_TOKEN = ContextUtil.class.getName() + ".currentAccessToken";

	public static void setCurrentAccessToken(String accessToken) {
		ThreadContextUtil.set(CURRENT_ACCESS_TOKEN, accessToken);
	}

	public static String getCurrentAccessToken() {
		return (String) ThreadContextUtil.get(CURRENT_ACCESS_TOKEN);
	}

	/**
	 * 清除当前线程中ContextUtil保存的值
	 */
	public static void cleanAll() {
		// Removes only this key, so tenant values stay in place, unlike
		// ThreadContextUtil.cleanAll.
		ThreadContextUtil.remove(CURRENT_ACCESS_TOKEN);
	}
}
