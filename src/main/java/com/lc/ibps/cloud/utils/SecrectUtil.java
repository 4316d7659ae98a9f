/*
 * Serves the inner and anonymous secrets from the Spring Environment via static getters.
 */
package com.lc.ibps.cloud.utils;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 读取Spring环境中配置的密钥，未配置时为null
 */
public class SecrectUtil implements EnvironmentAware {
	/**
	 * Static, so the getters work without a reference to the instance, but only after Spring has
	 * called setEnvironment on one.
	 */
	private static Environment environment;

	@Override
	public void setEnvironment(Environment environment) {
		SecrectUtil.environment = environment;
	}

	public static String getInnerSecretValue() {
		// Environment.getProperty gives null when the key is not set.
		return environment.getProperty("secret.inner");
	}

	public static String getAnonymousSecretValue() {
		return environment.getProperty("secret.anonymous");
	}
}
