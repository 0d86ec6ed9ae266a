/*
 * Unchecked exception carrying an error code and its parameters.
 */
package com.jalnovia.extension.common.exception;

import java.util.Map;

/**
 * 扩展框架异常，带错误编码和参数
 */
public class AIExtensionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final Map<String, String> params;

	public AIExtensionException(String code, Map<String, String> params, Throwable cause) {
		// The message is the code followed by the map's text, e.g. code "X" with {a=1} gives
		// "X{a=1}"; a null map gives "Xnull".
		super(code + params, cause);
		this.code = code;
		this.params = params;
	}

	public String getCode() {
		return code;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
