/*
 * Auth token, name and error code; ErrorType stores a URErrorType ordinal and defaults to None,
 * which is 0.
 */
package com.caldetro.adxeq.Entity;

public class UserResponse {
	public enum URErrorType {
		None, EmailExists, InvalidUserPass;
	}

	public String AuthToken = "";
	public String Name = "";
	public int ErrorType = URErrorType.None.ordinal();

}
