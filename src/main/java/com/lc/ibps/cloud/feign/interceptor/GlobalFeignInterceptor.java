/*
 * Feign request interceptor that adds headers to each outgoing call. From the inbound servlet
 * request bound to the current thread, it copies only the access-token and trace-id headers,
 * skipping names the template already has. It then falls back to the current access token from
 * ContextUtil, always adds the inner-call header from SecrectUtil, and adds the anonymous header
 * only for URLs ending in log/apiInvoke.
 */
package com.lc.ibps.cloud.feign.interceptor;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.utils.SecrectUtil;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 全局Feign拦截器
 */
public class GlobalFeignInterceptor implements RequestInterceptor {

	private static final Logger LOGGER = LoggerFactory.getLogger(GlobalFeignInterceptor.class);

	public GlobalFeignInterceptor() {
		LOGGER.debug(getClass().getName() + " initial.");
	}

	// 这个拦截器主要的目的就是传递上游应用的请求header。
	@Override
	public void apply(RequestTemplate requestTemplate) {
		LOGGER.debug("<=========================== start set global default header ===========================>");
		LOGGER.debug("== feign thread id: {}.", Thread.currentThread().getId());
		// 获取上游请求的header
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		// Null means no request is bound to this thread, for example in a worker thread that was
		// not given the caller's attributes; in that case only the fallback token and the fixed
		// headers are added.
		if (null == attributes) {
			LOGGER.warn("== ServletRequestAttributes is null.");
		} else {
			HttpServletRequest request = attributes.getRequest();
			Enumeration<String> headerNames = request.getHeaderNames();
			if (headerNames != null) {
				while (headerNames.hasMoreElements()) {
					String name = headerNames.nextElement();
					String value = request.getHeader(name);
					LOGGER.trace("== parent request header name:{}.", name);
					// 没有的头才传递，已存在的不重新设置
					if (("X-Authorization-access_token".equalsIgnoreCase(name) || "X-Authorization-traceid".equalsIgnoreCase(name))
							&& hasNotHeader(requestTemplate, name)) {
						// Names are compared case-insensitively, so an inbound
						// x-authorization-access_token is copied under its own spelling and then
						// counts as present for the later token check.
						requestTemplate.header(name, value);
						LOGGER.debug("== set global default header name:{}.", name);
					}
				}
			}
		}
		// 上游未传递令牌时使用当前访问令牌
		if (hasNotHeader(requestTemplate, "X-Authorization-access_token")) {
			// This runs after the copy loop, so a token copied from the inbound request takes
			// precedence over the current token from ContextUtil.
			requestTemplate.header("X-Authorization-access_token", ContextUtil.getCurrentAccessToken());
		}

		requestTemplate.header("X-Authorization-inner", SecrectUtil.getInnerSecretValue());
		LOGGER.debug("== set global default header name:{}.", "X-Authorization-inner");

		// 调用log/apiInvoke时附加匿名密钥header
		String uri = requestTemplate.url();
		// Matching is by suffix of the template URL, so a path such as /api/log/apiInvoke gets the
		// anonymous header.
		if (uri.endsWith("log/apiInvoke")) {
			requestTemplate.header("X-Authorization-anonymous", SecrectUtil.getAnonymousSecretValue());
			LOGGER.debug("== set global default header name:{}.", "X-Authorization-anonymous");
		}

		LOGGER.debug("<=========================== end set global default header ===========================>");
	}

	private boolean hasNotHeader(RequestTemplate requestTemplate, String name) {
		return !hasHeader(requestTemplate, name);
	}
	/**
	 * Keys are scanned with equalsIgnoreCase because the template keeps header names in whatever
	 * case they were added.
	 */
	private boolean hasHeader(RequestTemplate requestTemplate, String name) {
		Set<String> headerNames = requestTemplate.headers().keySet();
		for (String headerName: headerNames){
			if(headerName.equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}
}
