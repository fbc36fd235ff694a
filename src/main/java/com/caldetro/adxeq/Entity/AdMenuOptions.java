/*
 * One ad-type option with a checked flag, parsed from JSON by SettingsActivity, which prepends a
 * type-0 entry.
 */
package com.caldetro.adxeq.Entity;

public class AdMenuOptions {
	public int AdTypeID = 0;
	public String TypeName = null;
	public boolean IsChecked = false;

	public AdMenuOptions(int AdTypeID, String TypeName, boolean IsChecked) {
		this.AdTypeID = AdTypeID;
		this.TypeName = TypeName;
		this.IsChecked = IsChecked;
	}
}
