package com.lc.ibps.cloud.feign;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * FeignClient接口工厂Bean处理器
 */
public interface FeignClientBeanProcessor {

	/**
	 * @param feignClientFactoryBean FeignClient接口工厂Bean，尚未注册为单例时为null
	 */
	void processFeignClientBean(Object feignClientFactoryBean, ConfigurableListableBeanFactory beanFactory);
}
