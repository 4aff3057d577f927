/*
 * A plain holder whose three public fields are set and read directly, with no checks.
 */
package com.wellaren.manager.forum;

/**
 * A forum server's answer: success with its data, or failure with the server's message.
 */
public final class ServiceResult<T> {
	public boolean isSuccess;
	public T data;
	public String message;
}
