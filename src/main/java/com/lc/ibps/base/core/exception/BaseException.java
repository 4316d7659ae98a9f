/*
 * Unchecked exception that only wraps a cause, so checked failures can cross code that cannot
 * declare them.
 */
package com.lc.ibps.base.core.exception;

/**
 * 基础运行时异常
 */
public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BaseException(Throwable cause) {
		super(cause);
	}
}
