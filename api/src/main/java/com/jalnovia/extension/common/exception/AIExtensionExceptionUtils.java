/*
 * Wraps an error code, its parameters and a cause into a thrown unchecked AIExtensionException.
 */
package com.jalnovia.extension.common.exception;

import java.util.Map;

public class AIExtensionExceptionUtils {

	/**
	 * 总是抛出 AIExtensionException，带上错误编码、参数和原因
	 */
	public static void throwException(String code, Map<String, String> params, Exception e) {
		throw new AIExtensionException(code, params, e);
	}
}
