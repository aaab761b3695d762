/*
 * Boots AuthorizationConfig in its own Spring context for each scenario, with --key=value
 * arguments, and checks how its settings are read. Ignore lists merge built-in patterns with
 * configured ones, and switches and login defaults fall back to field values. Services bind as
 * whole objects, and addresses combine scheme, host, port and path. Every context a test starts is
 * kept and closed after that test, so one method can compare several configurations. One test also
 * changes the Environment after startup to show that values are read on each call.
 */
package com.lc.ibps.cloud.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;

class AuthorizationConfigTest {
	/**
	 * Contexts started during the current test; a test may start two or three of them to compare
	 * the defaults with explicit settings.
	 */
	private final List<ConfigurableApplicationContext> contexts = new ArrayList<>();

	private ConfigurableApplicationContext run(String... args) {
		ConfigurableApplicationContext context = SpringApplication.run(AuthorizationConfig.class, args);
		contexts.add(context);
		return context;
	}

	private AuthorizationConfig start(String... args) {
		return run(args).getBean(AuthorizationConfig.class);
	}

	/**
	 * Closing here rather than inside each test keeps the contexts open while the assertions still
	 * call into their beans.
	 */
	@AfterEach
	void close() {
		contexts.forEach(ConfigurableApplicationContext::close);
	}

	@Test
	void ignoreUrlsAreTheBuiltInPatternsPlusIndexedEntries() {
		// The indexed entries bind as a list and are added to the built-in patterns rather than
		// replacing them, so the login and swagger paths stay ignored.
		AuthorizationConfig config = start("--authorization.ignore-urls[0]=/demo/**", "--authorization.ignore-urls[1]=/open/list");
		assertTrue(config.isIgnoreUrl("/platform/v3/user/login"));
		assertTrue(config.isIgnoreUrl("/swagger-resources/configuration/ui"));
		assertTrue(config.isIgnoreUrl("/demo/a/b"));
		assertTrue(config.isIgnoreUrl("/open/list"));
		// A sibling of the login path is not ignored, so the built-in match for login does not
		// cover the whole /platform/v3/user prefix.
		assertFalse(config.isIgnoreUrl("/platform/v3/user/list"));
		assertTrue(config.getIgnoreUrls().containsAll(List.of("/health", "/demo/**")));
	}

	@Test
	void ignoreUrlsTakeACommaListAndAnEmptySettingKeepsTheBuiltIns() {
		// The size with no setting is the baseline, so the checks below hold whatever the built-in
		// list contains.
		int builtIn = start().getIgnoreUrls().size();
		AuthorizationConfig listed = start("--authorization.ignore-urls=/a/**,/b");
		assertTrue(listed.isIgnoreUrl("/a/x") && listed.isIgnoreUrl("/b"));
		// A comma list of two patterns adds exactly two entries; for example, a baseline of 10
		// gives 12.
		assertEquals(builtIn + 2, listed.getIgnoreUrls().size());
		// An empty value binds no entries, so the list is just the built-ins and /health still
		// matches.
		AuthorizationConfig empty = start("--authorization.ignore-urls=");
		assertEquals(builtIn, empty.getIgnoreUrls().size());
		assertTrue(empty.isIgnoreUrl("/health"));
	}

	@Test
	void ignorePermissionUrlsAddPermissionOnlyPatternsToTheIgnoredOnes() {
		// Permission-only patterns widen isIgnorePermissionUrl without changing isIgnoreUrl.
		AuthorizationConfig config = start("--authorization.ignore-permission-urls=/report/**");
		assertTrue(config.isIgnorePermissionUrl("/auth/resources/getMenuData"));
		assertFalse(config.isIgnoreUrl("/auth/resources/getMenuData"));
		assertTrue(config.isIgnorePermissionUrl("/report/month"));
		// A URL that is ignored outright, such as the login path, also skips the permission check.
		assertTrue(config.isIgnorePermissionUrl("/platform/user/login"));
		assertFalse(config.isIgnorePermissionUrl("/platform/user/list"));
	}

	@Test
	void switchesTakeTheFieldDefaultOrTheSetting() {
		// With no arguments the five filter switches default to true, and the httpclient and https
		// switches default to false.
		AuthorizationConfig defaults = start();
		assertTrue(defaults.isEnable() && defaults.isAccessTokenFilterEnable() && defaults.isGeneratorFilterEnable()
				&& defaults.isValidatorFilterEnable() && defaults.isPermissionFilterEnable());
		assertFalse(defaults.isHttpclientEnable() || defaults.isHttpsEnable());
		AuthorizationConfig set = start("--authorization.enable=false", "--authorization.access-token-filter-enable=false",
				"--authorization.generator-filter-enable=false", "--authorization.validator-filter-enable=false",
				"--authorization.permission-filter-enable=false", "--authorization.httpclient.enable=true",
				"--authorization.https.enable=true");
		assertFalse(set.isEnable() || set.isAccessTokenFilterEnable() || set.isGeneratorFilterEnable()
				|| set.isValidatorFilterEnable() || set.isPermissionFilterEnable());
		assertTrue(set.isHttpclientEnable() && set.isHttpsEnable());
	}

	@Test
	void anEmptySwitchIsTrueAndChangesAfterStartAreReadOnTheNextCall() {
		// An empty value for a boolean switch reads as true, not as false and not as a binding
		// error.
		ConfigurableApplicationContext context = run("--authorization.enable=");
		AuthorizationConfig config = context.getBean(AuthorizationConfig.class);
		assertTrue(config.isEnable());
		// addFirst gives the new source priority over the command-line one, and the same bean then
		// returns the new values.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("changed", Map.of(
				"authorization.enable", "false", "authorization.ignore-urls", "/later/**", "authorization.context.host", "ctx.local")));
		assertFalse(config.isEnable());
		assertTrue(config.isIgnoreUrl("/later/x"));
		assertEquals("ctx.local", config.getContext().getHost());
	}

	@Test
	void defaultClientAndLoginTakeTheFieldDefaultOrTheSetting() {
		AuthorizationConfig defaults = start();
		assertEquals(List.of("ibps", "YOUR_DEFAULT_SECRET", "admin", "1"), List.of(defaults.getDefaultClient(),
				defaults.getDefaultSecret(), defaults.getDefaultUsername(), defaults.getDefaultPassword()));
		AuthorizationConfig set = start("--authorization.default-client=web", "--authorization.default-secret=s3",
				"--authorization.default-username=ops", "--authorization.default-password=pw");
		assertEquals(List.of("web", "s3", "ops", "pw"), List.of(set.getDefaultClient(), set.getDefaultSecret(),
				set.getDefaultUsername(), set.getDefaultPassword()));
	}

	@Test
	void servicesAreTheBuiltInInstancesOrBoundWhole() {
		AuthorizationConfig defaults = start();
		assertEquals(5200, defaults.getContext().getPort());
		assertEquals(5200, defaults.getToken().getPort());
		assertEquals(5300, defaults.getPlatform().getPort());
		assertEquals("127.0.0.1", defaults.getPlatform().getHost());
		// Nested keys such as token.verify-url and platform.log-api-invoke-url bind into the
		// service objects alongside host and port.
		AuthorizationConfig set = start("--authorization.token.host=auth.local", "--authorization.token.port=6200",
				"--authorization.token.verify-url=/check", "--authorization.platform.log-api-invoke-url=/log", "--authorization.context.host=ctx.local");
		assertEquals("auth.local", set.getToken().getHost());
		assertEquals(6200, set.getToken().getPort());
		assertEquals("/check", set.getToken().getVerifyUrl());
		assertEquals("/log", set.getPlatform().getLogApiInvokeUrl());
		// Only the host is set, so the port is Service's 5100, not the built-in 5200.
		assertEquals("ctx.local", set.getContext().getHost());
		assertEquals(5100, set.getContext().getPort());
		// The path is /user/context either way, the same as in the default address checked below.
		assertEquals("/user/context", set.getContext().getUrl());
	}

	@Test
	void addressesAreSchemeHostPortAndPath() {
		AuthorizationConfig config = start("--authorization.token.host=auth.local", "--authorization.token.port=6200");
		assertEquals(List.of("http://auth.local:6200/authentication/apply", "http://auth.local:6200/authentication/verify",
				"http://127.0.0.1:5200/user/context", "http://127.0.0.1:5300/auth/api/grant/log/apiInvoke",
				"http://127.0.0.1:5300/auth/api/grant/has/anonymous/api/grant", "http://127.0.0.1:5300/auth/api/grant/has/api/grant"),
				addresses(config));
	}

	@Test
	void theHttpsSwitchTurnsEveryAddressToHttps() {
		// Every address switches to https and keeps the default host, and all the default ports
		// begin with 5.
		assertTrue(addresses(start("--authorization.https.enable=true")).stream().allMatch(url -> url.startsWith("https://127.0.0.1:5")));
	}

	/**
	 * Both address tests use this fixed order: token apply and verify, then context, then the
	 * three platform grant addresses.
	 */
	private static List<String> addresses(AuthorizationConfig config) {
		return List.of(config.getHttpAccessTokenUrl(), config.getHttpAccessTokenVerifyUrl(), config.getHttpContextUrl(),
				config.getHttpLogApiInvokeUrl(), config.getHttpHasAnonymousApiGrantUrl(), config.getHttpHasApiGrantUrl());
	}
}
