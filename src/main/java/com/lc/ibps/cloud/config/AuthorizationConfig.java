/*
 * Supplies authorization settings for a service node. Each getter reads the injected Spring
 * Environment when it is called and falls back to a built-in field when the key is absent. Filter
 * switches and default credentials use a containsProperty check. The ignore-URL getters merge
 * configured lists into sets seeded by the constructor. The Context, Token and Platform
 * descriptors are bound as object properties, falling back to their getInstance defaults, and the
 * URL builders join the https-dependent scheme with a descriptor's host, port and path.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.string.StringValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Registered as a Spring configuration bean so the Environment gets injected; scalar settings and
 * descriptors are resolved again on every call rather than cached.
 */
@Configuration
public class AuthorizationConfig {
	/**
	 * Must be injected before any getter runs; an instance built with plain new has a null env,
	 * and every getter that consults it would throw NullPointerException.
	 */
	@Autowired
	private Environment env;

	/**
	 * 是否启用授权
	 */
	public static final String enableKey = "authorization.enable";
	/**
	 * Returned only when authorization.enable is absent from the Environment; the same pattern
	 * holds for the other filter switches below.
	 */
	private boolean enable = true;
	
	/**
	 * 认证令牌请求过滤
	 */
	public static final String accessTokenFilterEnableKey = "authorization.access-token-filter-enable";
	private boolean accessTokenFilterEnable = true;
	
	/**
	 * 认证令牌拦截请求过滤
	 */
	public static final String generatorFilterEnableKey = "authorization.generator-filter-enable";
	private boolean generatorFilterEnable = true;
	
	/**
	 * 认证令牌拦截请求过滤
	 */
	public static final String validatorFilterEnableKey = "authorization.validator-filter-enable";
	private boolean validatorFilterEnable = true;
	
	/**
	 * 请求权限过滤
	 */
	public static final String permissionFilterEnableKey = "authorization.permission-filter-enable";
	private boolean permissionFilterEnable = true;

	/**
	 * 默认的ClientKey名称
	 */
	public static final String defaultClientKey = "authorization.default-client";
	private String defaultClient = "ibps";
	

	/**
	 * 默认的ClientKey值
	 */
	public static final String defaultSecretKey = "authorization.default-secret";
	private String defaultSecret = "YOUR_DEFAULT_SECRET";
	
	/**
	 * 默认登录账号
	 */
	public static final String defaultUsernameKey = "authorization.default-username";
	private String defaultUsername = "admin";
	
	/**
	 * 默认登录密码
	 */
	public static final String defaultPasswordKey = "authorization.default-password";
	private String defaultPassword = "1";
	
	/**
	 * 忽略权限URL
	 */
	public static final String ignoreUrlsKey = "authorization.ignore-urls";
	/**
	 * Final and shared across calls: configured entries are added into this set, never swapped in,
	 * so the constructor's seeds always remain.
	 */
	private final Set<String> ignoreUrls = new HashSet<String>(16);
	
	/**
	 * 忽略权限URL
	 */
	public static final String ignorePermissionUrlsKey = "authorization.ignore-permission-urls";
	private final Set<String> ignorePermissionUrls = new HashSet<String>(16);

	/**
	 * httpclient是否启用
	 */
	public static final String httpclientEnableKey = "authorization.httpclient.enable";
	private boolean httpclientEnable = false;
	
	/**
	 * httpclient是否启用https
	 */
	public static final String httpsEnableKey = "authorization.https.enable";
	private boolean httpsEnable = false;
	
	// 微服务节点 配置
	/**
	 * 微服务节点config key
	 */
	public static final String contextKey = "authorization.context";
	/**
	 * Default descriptor on port 5200, returned by getContext when no authorization.context object
	 * binds from the Environment.
	 */
	private Context context = Context.getInstance();
	
	/**
	 * 微服务节点config key
	 */
	public static final String tokenKey = "authorization.token";
	private Token token = Token.getInstance();
	
	/**
	 * 微服务节点config key
	 */
	public static final String platformKey = "authorization.platform";
	private Platform platform = Platform.getInstance();
	
	
	/**
	 * Seeds each login, registration and grant-check path in a wildcard-prefixed form and a bare
	 * form, plus documentation, health and icon paths; the permission-only set gets just two
	 * menu-related paths.
	 */
	public AuthorizationConfig() {
		ignoreUrls.add("/**/authorize/apply");
		ignoreUrls.add("/**/authentication/apply");
		ignoreUrls.add("/**/authentication/switch");
		ignoreUrls.add("/**/authentication/switch/exit");
		ignoreUrls.add("/**/authentication/verify");
		ignoreUrls.add("/**/user/captcha");
		ignoreUrls.add("/**/user/login");
		ignoreUrls.add("/**/user/login/apply");
		ignoreUrls.add("/**/user/open");
		ignoreUrls.add("/**/user/register");
		ignoreUrls.add("/**/user/forget");
		ignoreUrls.add("/**/user/send/sms");
		ignoreUrls.add("/**/auth/api/grant/has/anonymous/api/grant");
		ignoreUrls.add("/**/auth/api/grant/has/api/grant");
		ignoreUrls.add("/**/service/demo/query");
		
		ignoreUrls.add("/authorize/apply");
		ignoreUrls.add("/authentication/apply");
		ignoreUrls.add("/authentication/switch");
		ignoreUrls.add("/authentication/switch/exit");
		ignoreUrls.add("/authentication/verify");
		ignoreUrls.add("/user/captcha");
		ignoreUrls.add("/user/login");
		ignoreUrls.add("/user/login/apply");
		ignoreUrls.add("/user/open");
		ignoreUrls.add("/user/register");
		ignoreUrls.add("/user/forget");
		ignoreUrls.add("/user/send/sms");
		ignoreUrls.add("/auth/api/grant/has/anonymous/api/grant");
		ignoreUrls.add("/auth/api/grant/has/api/grant");
		ignoreUrls.add("/service/demo/query");
		
		ignoreUrls.add("/**/v2/api-docs");
		ignoreUrls.add("/v2/api-docs");
		ignoreUrls.add("/swagger-ui.html");
		ignoreUrls.add("/swagger-resources/**");
		ignoreUrls.add("/swagger-resources");
		ignoreUrls.add("/webjars/**");
		ignoreUrls.add("/health");
		ignoreUrls.add("/favicon.ico");
		ignoreUrls.add("/cat/s/router");
		
		ignorePermissionUrls.add("/auth/sub/system/findCurrentUserSubSystem");
		ignorePermissionUrls.add("/auth/resources/getMenuData");
	}
	
	/**
	 * Calling this also merges any configured ignore URLs into the shared set before
	 * StringValidator.isMatchUrl does the pattern match.
	 */
	public boolean isIgnoreUrl(String url) {
		return StringValidator.isMatchUrl(url, getIgnoreUrls());
	}
	
	/**
	 * A URL that skips authorization also skips permission checks, while the second set skips only
	 * the permission stage; for example /user/login matches the first set and
	 * /auth/resources/getMenuData only the second.
	 */
	public boolean isIgnorePermissionUrl(String url) {
		return StringValidator.isMatchUrl(url, getIgnoreUrls()) || StringValidator.isMatchUrl(url, getIgnorePermissionUrls());
	}
	
	/**
	 * Entries are only ever added, so a URL once configured stays ignored for this bean's life
	 * even if later removed from the Environment, and HashSet drops duplicates. The live set is
	 * returned, so caller changes affect later matches.
	 */
	public Set<String> getIgnoreUrls() {
		List<String> ignoreUrls = EnvUtil.getProperties(env, ignoreUrlsKey, String.class);
		if(BeanUtils.isNotEmpty(ignoreUrls)){
			this.ignoreUrls.addAll(ignoreUrls);
		}
		
		return this.ignoreUrls;
	}
	
	/**
	 * Same additive merge as getIgnoreUrls, applied to authorization.ignore-permission-urls.
	 */
	public Set<String> getIgnorePermissionUrls() {
		List<String> ignorePermissionUrls = EnvUtil.getProperties(env, ignorePermissionUrlsKey, String.class);
		if(BeanUtils.isNotEmpty(ignorePermissionUrls)){
			this.ignorePermissionUrls.addAll(ignorePermissionUrls);
		}
		
		return this.ignorePermissionUrls;
	}
	
	/**
	 * Checking presence first lets an explicitly configured false take effect; without the key,
	 * the field value true is returned.
	 */
	public boolean isEnable() {
		if(env.containsProperty(enableKey)){
			 return env.getProperty(enableKey, Boolean.class, true);
		}
		
		return this.enable;
	}
	
	public boolean isAccessTokenFilterEnable() {
		if(env.containsProperty(accessTokenFilterEnableKey)){
			 return env.getProperty(accessTokenFilterEnableKey, Boolean.class, true);
		}
		
		return this.accessTokenFilterEnable;
	}
	
	public boolean isGeneratorFilterEnable() {
		if(env.containsProperty(generatorFilterEnableKey)){
			 return env.getProperty(generatorFilterEnableKey, Boolean.class, true);
		}
		
		return this.generatorFilterEnable;
	}
	
	public boolean isValidatorFilterEnable() {
		if(env.containsProperty(validatorFilterEnableKey)){
			 return env.getProperty(validatorFilterEnableKey, Boolean.class, true);
		}
		
		return this.validatorFilterEnable;
	}
	
	public boolean isPermissionFilterEnable() {
		if(env.containsProperty(permissionFilterEnableKey)){
			 return env.getProperty(permissionFilterEnableKey, Boolean.class, true);
		}
		
		return this.permissionFilterEnable;
	}
	
	/**
	 * The default passed to getProperty only applies if the key resolves to null despite being
	 * present; otherwise the configured string wins.
	 */
	public String getDefaultClient() {
		if(env.containsProperty(defaultClientKey)){
			return env.getProperty(defaultClientKey, defaultClient);
		}

		return this.defaultClient;
	}
	
	public String getDefaultSecret() {
		if(env.containsProperty(defaultSecretKey)){
			return env.getProperty(defaultSecretKey, defaultSecret);
		}
		return this.defaultSecret;
	}
	
	public String getDefaultUsername() {
		if(env.containsProperty(defaultUsernameKey)){
			return env.getProperty(defaultUsernameKey, defaultUsername);
		}
		
		return this.defaultUsername;
	}
	
	public String getDefaultPassword() {
		if(env.containsProperty(defaultPasswordKey)){
			return env.getProperty(defaultPasswordKey, defaultPassword);
		}
		return this.defaultPassword;
	}
	
	/**
	 * Unlike the filter switches, this passes the field itself (false) as getProperty's default.
	 */
	public boolean isHttpclientEnable() {
		if(env.containsProperty(httpclientEnableKey)){
			return env.getProperty(httpclientEnableKey, Boolean.class, httpclientEnable);
		}
		return this.httpclientEnable;
	}
	
	public boolean isHttpsEnable() {
		if(env.containsProperty(httpsEnableKey)){
			return env.getProperty(httpsEnableKey, Boolean.class, httpsEnable);
		}
		return this.httpsEnable;
	}
	
	
	/**
	 * 用户服务上下文的服务配置
	 */
	public Context getContext() {
		// Any non-null bound object is returned whole in place of the default descriptor; the
		// object is bound again on every call.
		Context c = EnvUtil.getObjectProperty(env, contextKey, Context.class);
		if(c != null) {
			return c;
		}
		
		return this.context;
	}
	
	/**
	 * 认证服务 服务配置
	 */
	public Token getToken() {
		Token t = EnvUtil.getObjectProperty(env, tokenKey, Token.class);
		if(t != null) {
			return t;
		}

		return this.token;
	}
	

	/**
	 * 运行平台 服务配置
	 */
	public Platform getPlatform() {
		Platform p = EnvUtil.getObjectProperty(env, platformKey, Platform.class);
		if(p != null) {
			return p;
		}

		return this.platform;
	}
	
	/**
	 * Scheme prefix shared by every URL builder below, chosen by isHttpsEnable on each call.
	 */
	private String getHttpProtocol() {
		if(isHttpsEnable()) {
			return "https://";
		}
		
		return "http://";
	}
	
	
	/**
	 * 访问令牌服务 地址
	 */
	public String getHttpAccessTokenUrl() {
		if(BeanUtils.isNotEmpty(getToken())) {
			return getHttpProtocol() + getToken().getHost() + ":" + getToken().getPort() + getToken().getUrl();
		}
		
		return "";
	}
	
	/**
	 * 访问令牌验证 地址
	 */
	public String getHttpAccessTokenVerifyUrl() {
		if(BeanUtils.isNotEmpty(getToken())) {
			return getHttpProtocol() + getToken().getHost() + ":" + getToken().getPort() + getToken().getVerifyUrl();
		}
		
		return "";
	}
	
	/**
	 * 用户上下文 地址
	 */
	public String getHttpContextUrl() {
		if(BeanUtils.isNotEmpty(getContext())) {
			return getHttpProtocol() + getContext().getHost() + ":" + getContext().getPort() + getContext().getUrl();
		}
		
		return "";
	}
	
	/**
	 * 接口调用日志 地址
	 */
	public String getHttpLogApiInvokeUrl() {
		if(BeanUtils.isNotEmpty(getContext())) {
			return getHttpProtocol() + getPlatform().getHost() + ":" + getPlatform().getPort() + getPlatform().getLogApiInvokeUrl();
		}
		
		return "";
	}
	
	/**
	 * 匿名接口授权判断 地址
	 */
	public String getHttpHasAnonymousApiGrantUrl() {
		if(BeanUtils.isNotEmpty(getContext())) {
			return getHttpProtocol() + getPlatform().getHost() + ":" + getPlatform().getPort() + getPlatform().getHasAnonymousApiGrantUrl();
		}
		
		return "";
	}
	
	/**
	 * 接口授权判断 地址
	 */
	public String getHttpHasApiGrantUrl() {
		if(BeanUtils.isNotEmpty(getContext())) {
			return getHttpProtocol() + getPlatform().getHost() + ":" + getPlatform().getPort() + getPlatform().getHasApiGrantUrl();
		}
		
		return "";
	}
	
	// --------------------------------------------Http服务 Config End--------------------------------------------
	
	@Getter
	@Setter
	public static class Context extends Service{
		/**
		 * The path appended after host:port; getInstance raises the port from the base 5100 to
		 * 5200 and leaves the host at 127.0.0.1.
		 */
		private String url = "/user/context";
		
		public static Context getInstance() {
			Context c = new Context();
			c.setPort(5200);
			return c;
		}
		
	}
	
	@Getter
	@Setter
	public static class Token extends Service{
		/**
		 * url feeds getHttpAccessTokenUrl and verifyUrl feeds getHttpAccessTokenVerifyUrl; both
		 * share this descriptor's host and port.
		 */
		private String url = "/authentication/apply";
		
		private String verifyUrl = "/authentication/verify";
		
		public static Token getInstance() {
			Token t = new Token();
			t.setPort(5200);
			return t;
		}
	}
	
	@Getter
	@Setter
	public static class Platform extends Service{
		/**
		 * Paths for the three platform URL builders; getInstance places the descriptor on port
		 * 5300 rather than the base 5100.
		 */
		private String logApiInvokeUrl = "/auth/api/grant/log/apiInvoke";
		private String hasAnonymousApiGrantUrl = "/auth/api/grant/has/anonymous/api/grant";
		private String hasApiGrantUrl = "/auth/api/grant/has/api/grant";
		
		public static Platform getInstance() {
			Platform p = new Platform();
			p.setPort(5300);
			return p;
		}
	}
	
	@Getter
	@Setter
	public static class Service{
		protected String host = "127.0.0.1";
		protected int port = 5100;
		protected String profix = "/ibps";
		
		public Service() {
			
		}
		
		/**
		 * Sets host and port explicitly while profix keeps its field default.
		 */
		public Service(String host, int port) {
			this.host = host;
			this.port = port;
		}
	}

}
