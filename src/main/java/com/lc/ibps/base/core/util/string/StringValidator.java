/*
 * Checks a URL against a set of Ant-style patterns with one shared AntPathMatcher and stops at the
 * first match, so an empty set never matches.
 */
package com.lc.ibps.base.core.util.string;

import java.util.Set;

import org.springframework.util.AntPathMatcher;

public class StringValidator {
	private static final AntPathMatcher MATCHER = new AntPathMatcher();
	
	/**
	 * URL是否匹配任一Ant风格的模式
	 */
	public static boolean isMatchUrl(String url, Set<String> patterns) {
		for(String pattern : patterns){
			if(MATCHER.match(pattern, url)){
				return true;
			}
		}
		
		return false;
	}
}
