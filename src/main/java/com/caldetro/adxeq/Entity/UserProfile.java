/*
 * A user's name and email, both starting as empty strings instead of null.
 */
package com.caldetro.adxeq.Entity;

public class UserProfile {
	public String Name = "";
	public String Email = "";
}
