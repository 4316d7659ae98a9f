/*
 * Serves an echo endpoint that returns the request's X-Authorization headers, and a failing
 * endpoint. The /call endpoints go back through ExampleClient to those endpoints, so tests can see
 * what a Feign call carried.
 */
package com.lc.ibps.cloud.feign.example;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 被调用方回显收到的X-Authorization-*头，调用方经ExampleClient调用并返回结果
 */
@RestController
public class ExampleController {

	@Autowired
	private ExampleClient exampleClient;

	/**
	 * One method serves both paths, so both return the same kind of header echo.
	 */
	@GetMapping({ "/headers", "/log/apiInvoke" })
	public Map<String, String> headers(HttpServletRequest request) {
		// TreeMap keeps the returned names sorted.
		Map<String, String> headers = new TreeMap<>();
		for (String name : Collections.list(request.getHeaderNames())) {
			// The prefix check is case-insensitive, so headers match in any case.
			if (name.toLowerCase().startsWith("x-authorization-")) {
				headers.put(name, request.getHeader(name));
			}
		}
		return headers;
	}

	@GetMapping("/call/headers")
	public Map<String, String> callHeaders() {
		return exampleClient.headers();
	}

	@GetMapping("/call/apiInvoke")
	public Map<String, String> callApiInvoke() {
		return exampleClient.apiInvoke();
	}

	@GetMapping("/fail")
	public ResponseEntity<String> fail() {
		// Always answers 500, which makes the client call through /call/fail fail.
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("failed");
	}

	@GetMapping("/call/fail")
	public String callFail() {
		return exampleClient.fail();
	}
}
