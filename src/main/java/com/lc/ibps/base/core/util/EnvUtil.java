/*
 * Reads list and object settings straight from a Spring Environment, so each call sees the
 * property sources as they stand at that moment. Both methods turn an unbound key into null rather
 * than an empty list or a fresh object.
 */
package com.lc.ibps.base.core.util;

import java.util.List;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;

/**
 * Binds settings from the Environment with Spring Boot's Binder, anew on every call.
 */
public class EnvUtil {
	/**
	 * 读取列表配置：逗号分隔或 [0]、[1] 下标形式；未配置返回null
	 */
	public static <T> List<T> getProperties(Environment env, String key, Class<T> type) {
		return Binder.get(env).bind(key, Bindable.listOf(type)).orElse(null);
	}
	
	/**
	 * 读取对象配置：未配置的属性保留类的默认值；key下无配置返回null
	 */
	public static <T> T getObjectProperty(Environment env, String key, Class<T> type) {
		return Binder.get(env).bind(key, Bindable.of(type)).orElse(null);
	}
}
