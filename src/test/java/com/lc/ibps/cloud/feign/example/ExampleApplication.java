/*
 * Boots a Spring application with Feign clients enabled, which the integration test starts as its
 * context.
 */
package com.lc.ibps.cloud.feign.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * 示例应用：扮演引入本模块的服务，自身不声明本模块的Bean
 */
@SpringBootApplication
@EnableFeignClients
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
