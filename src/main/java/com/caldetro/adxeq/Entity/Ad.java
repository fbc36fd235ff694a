/*
 * Serializable holder for one ad's content, publisher, view and like counts, rank and
 * RemainingTime; HomeListing increments TotalViews and TotalLikes on these objects in place.
 */
package com.caldetro.adxeq.Entity;

import java.io.Serializable;

public class Ad implements Serializable {
	private static final long serialVersionUID = 1L;
	public int AdID;
	public String Title;
	public String Body;
	public String MainImg;
	public String PublisherPic;
	public String PublisherName;
	public int PublisherID;
	public int TotalViews;
	public int TotalLikes;
	public float Rank;
	public String UIDateToShow;
	public RemainingTime RemainingTime;
	public String URL;
	public String URLPPV;
}
