/*
 * Answers a failed FeignClient call with a JDK proxy of the client interface. create resolves the
 * interface from the name that getClientClassName returns and builds the proxy. Every method on
 * that proxy logs the failure cause and returns null, so the caller gets null and no exception.
 */
package com.lc.ibps.cloud.feign.fallback;

import feign.hystrix.FallbackFactory;

import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * FeignClient接口的默认FallbackFactory：每个方法记录异常并返回null
 */
public class ProxyFallbackFactory<T> implements FallbackFactory<T> {
	private static final Logger logger = LoggerFactory.getLogger(ProxyFallbackFactory.class);

	/**
	 * 由FeignClientFallbackProcessor生成的子类改写，返回FeignClient接口类名
	 */
	public String getClientClassName() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T create(Throwable cause) {
		String clientClassName = getClientClassName();
		// The name is resolved with this factory's class loader, so the interface must be visible
		// to it.
		Class<?> clientClass = ClassUtils.resolveClassName(clientClassName, getClass().getClassLoader());
		return (T) Proxy.newProxyInstance(clientClass.getClassLoader(), new Class<?>[] { clientClass }, (proxy, method, args) -> {
			// The cause is the last argument after the placeholders, so SLF4J logs it with its
			// stack trace.
			logger.error("FeignClient [{}] method [{}] failed.", clientClassName, method.getName(), cause);
			return null;
		});
	}
}
