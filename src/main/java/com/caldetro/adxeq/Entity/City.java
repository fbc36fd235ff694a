/*
 * A city's ID and name; SettingsActivity uses ID 0 for the all-cities entry it prepends.
 */
package com.caldetro.adxeq.Entity;

public class City {
	public int CityID;
	public String Name;
}
