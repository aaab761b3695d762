/*
 * Boots AuthorizationConfig in a full Spring context from the command-line arguments. It asks
 * which of the given URLs skip authentication or permission checks, then reads every switch,
 * default login, service and derived address once. Try-with-resources closes the context when
 * printing ends, and also when a getter throws.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts AuthorizationConfig as its host does and prints each job's result, one name=value a line.
 * Plain arguments are URLs to check; settings come as --key=value.
 */
public class AuthorizationConfigExample {
	public static void main(String[] args) {
		try(ConfigurableApplicationContext context = SpringApplication.run(AuthorizationConfig.class, args)) {
			AuthorizationConfig config = context.getBean(AuthorizationConfig.class);
			// SpringApplication.run registers ApplicationArguments, whose non-option arguments are
			// those without a leading --, so --key=value settings are never checked as URLs.
			for(String url : context.getBean(ApplicationArguments.class).getNonOptionArgs()) {
				print(url + ".isIgnoreUrl", config.isIgnoreUrl(url));
				print(url + ".isIgnorePermissionUrl", config.isIgnorePermissionUrl(url));
			}
			print("isEnable", config.isEnable());
			print("isAccessTokenFilterEnable", config.isAccessTokenFilterEnable());
			print("isGeneratorFilterEnable", config.isGeneratorFilterEnable());
			print("isValidatorFilterEnable", config.isValidatorFilterEnable());
			print("isPermissionFilterEnable", config.isPermissionFilterEnable());
			print("isHttpclientEnable", config.isHttpclientEnable());
			print("isHttpsEnable", config.isHttpsEnable());
			print("defaultClient", config.getDefaultClient());
			print("defaultSecret", config.getDefaultSecret());
			print("defaultUsername", config.getDefaultUsername());
			print("defaultPassword", config.getDefaultPassword());
			// Services print only as host:port; their paths appear in the http addresses printed
			// below.
			print("context", config.getContext().getHost() + ":" + config.getContext().getPort());
			print("token", config.getToken().getHost() + ":" + config.getToken().getPort());
			print("platform", config.getPlatform().getHost() + ":" + config.getPlatform().getPort());
			print("httpAccessTokenUrl", config.getHttpAccessTokenUrl());
			print("httpAccessTokenVerifyUrl", config.getHttpAccessTokenVerifyUrl());
			print("httpContextUrl", config.getHttpContextUrl());
			print("httpLogApiInvokeUrl", config.getHttpLogApiInvokeUrl());
			print("httpHasAnonymousApiGrantUrl", config.getHttpHasAnonymousApiGrantUrl());
			print("httpHasApiGrantUrl", config.getHttpHasApiGrantUrl());
		}
	}

	private static void print(String name, Object value) {
		System.out.println(name + "=" + value);
	}
}
