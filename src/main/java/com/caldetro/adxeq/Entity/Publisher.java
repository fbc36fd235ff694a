/*
 * A publisher's ID, name, category, profile picture and followed flag.
 */
package com.caldetro.adxeq.Entity;

public class Publisher {
	public int PublisherID;
	public String Name;
	public String Category;
	public String ProfilePic;
	public boolean Followed;
}
