package com.fr.web.core.actions;

/**
 * Checked exception for a failed action. It carries a message and, optionally, the cause.
 */
public class ActionException extends Exception {

	/**
	 * 构造一个ActionException
	 * @param msg 错误信息
	 */
	public ActionException(String msg) {
		super(msg);
	}

	/**
	 * 构造一个带错误信息和引起异常的异常类
	 * @param msg 错误信息
	 * @param cause 引起异常的异常
	 */
	public ActionException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
