/*
 * At bean-factory post-processing time, looks up every bean name whose definition carries the
 * FeignClient annotation and fetches the singleton object already registered under that name. Each
 * object is then passed, together with the bean factory, to every configured
 * FeignClientBeanProcessor in list order, so each processor can inspect or change it.
 */
package com.lc.ibps.cloud.feign;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.util.CollectionUtils;

/**
 * FeignClient接口工厂后置处理器
 */
public class FeignClientBeanFactoryPostProcessor implements BeanFactoryPostProcessor{
	private static final Logger logger=LoggerFactory.getLogger(FeignClientBeanFactoryPostProcessor.class);
	
	/**
     * FeignClient接口工厂Bean处理器
     */
    private List<FeignClientBeanProcessor> feignClientBeanProcessors;
    
 	public FeignClientBeanFactoryPostProcessor(List<FeignClientBeanProcessor> feignClientBeanProcessors){
		this.feignClientBeanProcessors=feignClientBeanProcessors;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// With a null or empty processor list the method returns before any lookup, so neither
		// debug line is logged.
		if(CollectionUtils.isEmpty(feignClientBeanProcessors)) return;
		String[] feignClientBeanNames=beanFactory.getBeanNamesForAnnotation(FeignClient.class);
		logger.debug("Starting to reflection FeignClient FallbackFactory.");
		for(String beanName: feignClientBeanNames){
			// getSingleton returns only an already registered singleton and does not create one;
			// when none exists it yields null, which the fallback processor skips.
			Object feignClientFactoryBean=beanFactory.getSingleton(beanName);
			for(FeignClientBeanProcessor processor:feignClientBeanProcessors){
				processor.processFeignClientBean(feignClientFactoryBean,beanFactory);
			}
		}
		logger.debug("Finished of reflection FeignClient FallbackFactory.");
	}
	
}
