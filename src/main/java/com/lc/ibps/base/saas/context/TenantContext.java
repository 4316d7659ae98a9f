/*
 * Stores the tenant id and tenant token for the current thread as two entries in the shared
 * per-thread map. A getter returns null until its setter has run on the same thread, and null
 * again after the matching clear.
 */
package com.lc.ibps.base.saas.context;

import com.lc.ibps.base.core.util.ThreadContextUtil;

/**
 * 当前线程的租户上下文
 */
public class TenantContext {
	/**
	 * Keys carry the class name as a prefix so they cannot meet keys that other helpers put in the
	 * same shared map.
	 */
	private static final String TENANT_ID = TenantContext.class.getName() + ".tenantId";
	private static final String TENANT_TOKEN = TenantContext.class.getName() + ".tenantToken";

	public static void setTenantId(String tenantId) {
		ThreadContextUtil.set(TENANT_ID, tenantId);
	}

	public static String getTenantId() {
		// The cast holds because only setTenantId writes this key.
		return (String) ThreadContextUtil.get(TENANT_ID);
	}

	public static void clearTenantId() {
		ThreadContextUtil.remove(TENANT_ID);
	}

	public static void setTenantToken(String tenantToken) {
		ThreadContextUtil.set(TENANT_TOKEN, tenantToken);
	}

	public static String getTenantToken() {
		return (String) ThreadContextUtil.get(TENANT_TOKEN);
	}

	public static void clearTenantToken() {
		ThreadContextUtil.remove(TENANT_TOKEN);
	}
}
