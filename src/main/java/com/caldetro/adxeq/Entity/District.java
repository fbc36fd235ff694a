/*
 * A district's ID and name; ID 0 marks the all-districts entry SettingsActivity prepends.
 */
package com.caldetro.adxeq.Entity;

public class District {
	public int DistrictID;
	public String Name;
}
