/*
 * Runs the example application on its configured port and calls it through ExampleController,
 * which calls back into itself through ExampleClient. The client's URL uses server.port, which is
 * why a defined port is needed rather than a random one. The tests check the X-Authorization
 * headers that arrive at the echo endpoint and the fallback path. One test calls
 * GlobalFeignInterceptor directly with a hand-made template.
 */
package com.lc.ibps.cloud.feign.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.feign.fallback.ProxyFallbackFactory;
import com.lc.ibps.cloud.feign.interceptor.GlobalFeignInterceptor;

import feign.RequestTemplate;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = WebEnvironment.DEFINED_PORT)
class ExampleApplicationTest {

	@Autowired
	private TestRestTemplate restTemplate;

	@Autowired
	private ExampleClient exampleClient;

	@Autowired
	private GlobalFeignInterceptor globalFeignInterceptor;

	@Autowired
	private ApplicationContext context;

	private Map<?, ?> call(String path, HttpHeaders headers) {
		// The echoed headers come back as a JSON object, read here as a Map.
		return restTemplate.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
	}

	@Test
	void upstreamHeadersArePassedOnWithInnerSecret() {
		HttpHeaders headers = new HttpHeaders();
		headers.set("X-Authorization-access_token", "upstream-token");
		headers.set("X-Authorization-traceid", "trace-1");
		Map<?, ?> received = call("/call/headers", headers);
		// Keys are looked up in lower case, matching the names the echo endpoint received.
		assertEquals("upstream-token", received.get("x-authorization-access_token"));
		assertEquals("trace-1", received.get("x-authorization-traceid"));
		assertEquals("inner-secret", received.get("x-authorization-inner"));
		assertFalse(received.containsKey("x-authorization-anonymous"));
	}

	@Test
	void apiInvokeGetsAnonymousSecret() {
		Map<?, ?> received = call("/call/apiInvoke", new HttpHeaders());
		assertEquals("anonymous-secret", received.get("x-authorization-anonymous"));
		assertEquals("inner-secret", received.get("x-authorization-inner"));
	}

	@Test
	void currentAccessTokenIsSentThroughHystrixWithoutRequest() {
		// No servlet request is bound on the test thread, so the token can only come from the
		// thread context carried into Hystrix.
		ContextUtil.setCurrentAccessToken("current-token");
		try {
			assertEquals("current-token", exampleClient.headers().get("x-authorization-access_token"));
		} finally {
			// Cleared in finally so the token does not stay on the test thread for later tests.
			ContextUtil.cleanAll();
		}
	}

	@Test
	void headerTheCallHasInAnotherCaseIsNotReplaced() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("X-Authorization-access_token", "upstream-token");
		// Binds the mock request to this thread, the way a servlet request would be bound during a
		// real call.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		RequestTemplate template = new RequestTemplate().header("x-authorization-access_token", "own-token");
		try {
			globalFeignInterceptor.apply(template);
		} finally {
			// Unbound in finally so the mock request does not leak into other tests on this
			// thread.
			RequestContextHolder.resetRequestAttributes();
		}
		assertEquals(Collections.singletonList("own-token"), template.headers().get("x-authorization-access_token"));
	}

	@Test
	void failingCallIsAnsweredByGeneratedFallback() {
		// The fallback factory bean is registered under the client's name plus "$FallbackFactory".
		assertTrue(context.getBean(ExampleClient.class.getName() + "$FallbackFactory") instanceof ProxyFallbackFactory);
		// The server's /fail answers 500, the client call fails and the proxy fallback returns
		// null, so this outer call gets 200 with an empty body.
		ResponseEntity<String> response = restTemplate.getForEntity("/call/fail", String.class);
		assertEquals(HttpStatus.OK, response.getStatusCode());
		assertNull(response.getBody());
	}
}
