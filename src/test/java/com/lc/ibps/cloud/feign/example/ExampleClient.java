/*
 * Feign client that calls back into the same application on server.port.
 */
package com.lc.ibps.cloud.feign.example;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * 调用示例应用自身的FeignClient
 */
@FeignClient(name = "example", url = "http://localhost:${server.port}")
public interface ExampleClient {

	@GetMapping("/headers")
	Map<String, String> headers();

	/**
	 * The server maps this path to the same echo method as /headers.
	 */
	@GetMapping("/log/apiInvoke")
	Map<String, String> apiInvoke();

	@GetMapping("/fail")
	String fail();
}
