package com.caldetro.adxeq.Entity;

import java.util.List;

/**
 * Below classes are used to contain data.
 * 
 */
public class HomeListing {
	public enum MainListErrorType {
		None, CountryNotFound;
	}

	/**
	 * Holds a MainListErrorType ordinal: None is 0, CountryNotFound is 1; reordering the enum
	 * changes these values.
	 */
	public int ErrorType;
	public List<Ad> FollowList;
	public List<Ad> NewIn;
	public List<Ad> Ranking;
	public List<Ad> EndingSoon;

	/**
	 * This will find ad, then increase views for it.
	 * 
	 * @param AdID
	 *            ad id to increase views.
	 */
	public void UpdateAdViews(int AdID) {
		// Every match in FollowList, NewIn, Ranking and EndingSoon is incremented, so an ad in two
		// lists gains one in each; all four lists must be non-null.
		for (Ad ad : FollowList) {
			if (ad.AdID == AdID)
				ad.TotalViews++;
		}
		for (Ad ad : NewIn) {
			if (ad.AdID == AdID)
				ad.TotalViews++;
		}
		for (Ad ad : Ranking) {
			if (ad.AdID == AdID)
				ad.TotalViews++;
		}
		for (Ad ad : EndingSoon) {
			if (ad.AdID == AdID)
				ad.TotalViews++;
		}
	}

	/**
	 * This will find ad, then increase likes for it.
	 * 
	 * @param AdID
	 *            ad id to increase likes.
	 */
	public void UpdateAdLikes(int AdID) {
		// Same rule as UpdateAdViews, applied to likes.
		for (Ad ad : FollowList) {
			if (ad.AdID == AdID)
				ad.TotalLikes++;
		}
		for (Ad ad : NewIn) {
			if (ad.AdID == AdID)
				ad.TotalLikes++;
		}
		for (Ad ad : Ranking) {
			if (ad.AdID == AdID)
				ad.TotalLikes++;
		}
		for (Ad ad : EndingSoon) {
			if (ad.AdID == AdID)
				ad.TotalLikes++;
		}
	}

}
