/*
 * Pairs an ad ID with its publisher's name and picture.
 */
package com.caldetro.adxeq.Entity;

public class GeoNotification {
	public int AdID;
	public String PublisherName;
	public String PublisherPic;
}
