/*
 * For each FeignClient factory object that has neither fallback nor fallbackFactory set, reads and
 * writes its fields through FeignClientFactoryBeanAccessor, assigns a fallback factory class to it
 * and registers an instance of that class as a singleton. The class is named after the client
 * interface plus "$FallbackFactory". It is loaded from the classpath when present; otherwise it is
 * generated at runtime with Javassist as a subclass of ProxyFallbackFactory whose
 * getClientClassName returns the client interface name.
 */
package com.lc.ibps.cloud.feign.fallback;

import com.lc.ibps.cloud.feign.FeignClientBeanProcessor;
import com.lc.ibps.cloud.feign.FeignClientFactoryBeanAccessor;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.cglib.core.ReflectUtils;
import org.springframework.util.ClassUtils;

/**
 * 独立的FeignClient接口调用异常处理器
 */
public class FeignClientFallbackProcessor implements FeignClientBeanProcessor{
	private static final Logger logger = LoggerFactory.getLogger(FeignClientFallbackProcessor.class);
	
	public FeignClientFallbackProcessor(){}

	/**
	 * <pre>
	 * 处理FeignClient Bean,实现功能：
	 * 1、fallback和fallbackFactory均未设置时，为FeignClient接口生成FallbackFactory并注册为Bean
	 * </pre>
	 */
	@Override
	public void processFeignClientBean(Object feignClientFactoryBean,
									   ConfigurableListableBeanFactory beanFactory) {
		// Null arrives when the bean factory holds no singleton under the annotated name; such
		// entries are skipped.
		if(feignClientFactoryBean == null) return;
		Class<?> fallbackType = (Class<?>) FeignClientFactoryBeanAccessor.getFieldValue(feignClientFactoryBean,"fallback");
		Class<?> fallbackFactoryType = (Class<?>) FeignClientFactoryBeanAccessor.getFieldValue(feignClientFactoryBean,"fallbackFactory");
		// void.class in both fields means neither attribute was set; if either field holds a real
		// class, the object is left unchanged.
		if(fallbackType.equals(void.class) && fallbackFactoryType.equals(void.class)){
			Class<?> clientType = (Class<?>) FeignClientFactoryBeanAccessor.getFieldValue(feignClientFactoryBean,"type");
			try {
				fallbackFactoryType = getFallbackFactoryClass(clientType.getName());
				// The chosen class is written back into the factory object's fallbackFactory
				// field, so later reads of that field see it instead of void.class.
				FeignClientFactoryBeanAccessor.setFieldValue(feignClientFactoryBean,"fallbackFactory",fallbackFactoryType);
				// 注册接口异常处理Bean
				Object fallbackFactory = ReflectUtils.newInstance(fallbackFactoryType);
				// Registered directly as a singleton under the full class name, so the instance
				// gets no autowiring or lifecycle callbacks.
				beanFactory.registerSingleton(fallbackFactoryType.getName(), fallbackFactory);
			} catch (CannotCompileException | NotFoundException e) {
				// Javassist compile or lookup failures are rethrown unchecked and propagate out of
				// postProcessBeanFactory.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * <pre>
	 * 实现功能：
	 * 1、根据ClientClassName接口，加载或创建对应的FallbackFactory接口实现
	 * </pre>
	 * @param clientClassName FeignClient 服务接口类名
	 * @return FallbackFactory类
	 * @throws NotFoundException 
	 * @throws CannotCompileException 
	 */
	private Class<?> getFallbackFactoryClass(String clientClassName) throws CannotCompileException, NotFoundException {
		// For a client com.example.UserClient this gives com.example.UserClient$FallbackFactory,
		// the binary name of a nested class, so a FallbackFactory class declared inside the
		// interface is found first.
		String fallbackFactoryClassName = clientClassName + "$FallbackFactory";
		try {
			// 先从classpath加载
			return ClassUtils.forName(fallbackFactoryClassName, null);
		} catch (ClassNotFoundException e) {
			logger.trace("Class [{}] cannot found!",fallbackFactoryClassName);
			logger.trace("Creating class [{}] by javassit.",fallbackFactoryClassName);
			
			// The default ClassPool is shared across the JVM, so a class made on an earlier call
			// is returned by getOrNull instead of being built again.
			ClassPool pool = ClassPool.getDefault();
			// Adding the class path of this class lets the pool find ProxyFallbackFactory when the
			// system class path does not cover it.
			pool.insertClassPath(new ClassClassPath(this.getClass()));
			
			CtClass fallbackFactoryClass = pool.getOrNull(fallbackFactoryClassName);
			if (fallbackFactoryClass == null) {
				fallbackFactoryClass = pool.makeClass(fallbackFactoryClassName);
				// 添加父类
				CtClass defaultFallbackFactoryClass = pool.get(ProxyFallbackFactory.class.getName());
				fallbackFactoryClass.setSuperclass(defaultFallbackFactoryClass);
				// 改写ProxyFallbackFactory.getClientClassName返回接口类型字符串
				CtMethod getClientClassName = defaultFallbackFactoryClass.getMethod("getClientClassName", "()Ljava/lang/String;");
				// Copying the parent's method into the new class and replacing its body creates an
				// override, so for com.example.UserClient the generated getClientClassName returns
				// "com.example.UserClient".
				getClientClassName = new CtMethod(getClientClassName, fallbackFactoryClass, null);
				getClientClassName.setBody("{return \"" + clientClassName + "\";}");
				fallbackFactoryClass.addMethod(getClientClassName);
			}
			// toClass freezes a CtClass, so a frozen one taken from the pool is defrosted before
			// toClass runs again.
			if (fallbackFactoryClass.isFrozen()) {// 类池中的class可能已被frozen，需先解冻
				logger.trace("Class [{}] is frozen class, defrost it now.",fallbackFactoryClassName);
				fallbackFactoryClass.defrost();
			}
			return fallbackFactoryClass.toClass();
		}
	}
}
