/*
 * Reads and writes a named field of any object, private ones included. The tests use it on the
 * FeignClient factory bean.
 */
package com.lc.ibps.cloud.feign;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * 通过反射读写FeignClient接口工厂Bean的私有属性
 */
public class FeignClientFactoryBeanAccessor {

	public static Object getFieldValue(Object bean, String fieldName) {
		return ReflectionUtils.getField(findField(bean, fieldName), bean);
	}

	public static void setFieldValue(Object bean, String fieldName, Object value) {
		ReflectionUtils.setField(findField(bean, fieldName), bean, value);
	}

	private static Field findField(Object bean, String fieldName) {
		// The search walks the bean's class and its superclasses; a name found in neither makes
		// the accessors fail with an exception.
		Field field = ReflectionUtils.findField(bean.getClass(), fieldName);
		ReflectionUtils.makeAccessible(field);
		return field;
	}
}
