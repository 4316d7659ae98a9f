/*
 * Runs FeignClientFallbackProcessor on FeignClientFactoryBean instances built by reflection
 * against a plain bean factory. Each client interface has a nested class named FallbackFactory,
 * and the tests check that it is found and registered, not generated. They also check that a
 * declared fallback or a null bean leaves both the factory bean and the bean factory unchanged.
 */
package com.lc.ibps.cloud.feign.fallback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.feign.FeignClientFactoryBeanAccessor;

import org.junit.jupiter.api.Test;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.util.ClassUtils;

class FeignClientFallbackProcessorTest {

	interface DeclaredFactoryClient {
		/**
		 * A nested type in an interface is public and static, and its binary name ends in
		 * "$FallbackFactory".
		 */
		class FallbackFactory extends ProxyFallbackFactory<DeclaredFactoryClient> {
		}
	}

	interface OtherDeclaredFactoryClient {
		/**
		 * Same simple name as the factory above but a different full name, so the two can be
		 * registered side by side.
		 */
		class FallbackFactory extends ProxyFallbackFactory<OtherDeclaredFactoryClient> {
		}
	}

	private final FeignClientFallbackProcessor processor = new FeignClientFallbackProcessor();

	private final DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();

	private static Object factoryBean(Class<?> type, Class<?> fallback) throws ClassNotFoundException {
		// The factory bean class is loaded by name and made with its no-argument constructor.
		Object bean = BeanUtils.instantiateClass(ClassUtils.forName("org.springframework.cloud.openfeign.FeignClientFactoryBean", null));
		FeignClientFactoryBeanAccessor.setFieldValue(bean, "type", type);
		// The tests pass void.class to mean that no fallback is declared.
		FeignClientFactoryBeanAccessor.setFieldValue(bean, "fallback", fallback);
		return bean;
	}

	@Test
	void fallbackFactoryOnClassPathIsTakenNotGenerated() throws Exception {
		Object bean = factoryBean(DeclaredFactoryClient.class, void.class);
		processor.processFeignClientBean(bean, beanFactory);
		// The processor is expected to set the found class as the bean's fallbackFactory.
		assertEquals(DeclaredFactoryClient.FallbackFactory.class, FeignClientFactoryBeanAccessor.getFieldValue(bean, "fallbackFactory"));
		// The bean is expected under the factory's full class name.
		assertTrue(beanFactory.getBean(DeclaredFactoryClient.FallbackFactory.class.getName()) instanceof DeclaredFactoryClient.FallbackFactory);
	}

	@Test
	void factoriesWithTheSameSimpleNameAreBothRegistered() throws Exception {
		processor.processFeignClientBean(factoryBean(DeclaredFactoryClient.class, void.class), beanFactory);
		processor.processFeignClientBean(factoryBean(OtherDeclaredFactoryClient.class, void.class), beanFactory);
		// Two singletons means the equal simple names did not collide.
		assertEquals(2, beanFactory.getSingletonCount());
	}

	@Test
	void declaredFallbackAndNullAreLeftAsTheyAre() throws Exception {
		Object bean = factoryBean(DeclaredFactoryClient.class, DeclaredFactoryClient.FallbackFactory.class);
		processor.processFeignClientBean(bean, beanFactory);
		processor.processFeignClientBean(null, beanFactory);
		// void.class here means fallbackFactory kept the value it had when the bean was made.
		assertEquals(void.class, FeignClientFactoryBeanAccessor.getFieldValue(bean, "fallbackFactory"));
		// Neither call is expected to register any bean.
		assertEquals(0, beanFactory.getSingletonCount());
	}
}
