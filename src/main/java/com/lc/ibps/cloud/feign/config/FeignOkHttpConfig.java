/*
 * Spring configuration, active only when Feign is on the classpath and applied before the Feign
 * auto-configuration, that declares the Feign support beans. These are the FeignClient
 * post-processor wired with a single fallback processor, the header-propagating request
 * interceptor, the SecrectUtil helper, and a Hystrix concurrency strategy that is registered
 * globally as soon as its bean is created.
 */
package com.lc.ibps.cloud.feign.config;

import com.lc.ibps.cloud.feign.FeignClientBeanFactoryPostProcessor;
import com.lc.ibps.cloud.feign.fallback.FeignClientFallbackProcessor;
import com.lc.ibps.cloud.feign.hystrix.strategy.concurrency.WrappedHystrixConcurrencyStrategy;
import com.lc.ibps.cloud.feign.interceptor.GlobalFeignInterceptor;
import com.lc.ibps.cloud.utils.SecrectUtil;
import com.netflix.hystrix.strategy.HystrixPlugins;

import feign.Feign;

import java.util.Collections;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Feign配置，存在Feign时在FeignAutoConfiguration之前加载
 */
@Configuration
@ConditionalOnClass(Feign.class)
@AutoConfigureBefore(FeignAutoConfiguration.class)
public class FeignOkHttpConfig {

	/**
	 * 静态方法声明，BeanFactoryPostProcessor不依赖本配置类的实例
	 */
	@Bean
	public static FeignClientBeanFactoryPostProcessor feignClientBeanFactoryPostProcessor() {
		// The list holds exactly one processor, so for each FeignClient only the fallback
		// processor runs.
		return new FeignClientBeanFactoryPostProcessor(Collections.singletonList(new FeignClientFallbackProcessor()));
	}

	@Bean
	public GlobalFeignInterceptor globalFeignInterceptor() {
		return new GlobalFeignInterceptor();
	}

	@Bean
	public SecrectUtil secrectUtil() {
		return new SecrectUtil();
	}

	/**
	 * 创建时注册到HystrixPlugins，每个JVM只能注册一次
	 */
	@Bean
	public WrappedHystrixConcurrencyStrategy wrappedHystrixConcurrencyStrategy() {
		WrappedHystrixConcurrencyStrategy strategy = new WrappedHystrixConcurrencyStrategy();
		// registerConcurrencyStrategy acts on the JVM-wide HystrixPlugins singleton, and Hystrix
		// rejects a second registration with an exception, so creating this bean twice in one JVM
		// fails, for example in a second application context.
		HystrixPlugins.getInstance().registerConcurrencyStrategy(strategy);
		return strategy;
	}
}
