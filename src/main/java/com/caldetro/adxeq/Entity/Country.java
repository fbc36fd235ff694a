/*
 * A country's ID, code and name; SettingsActivity matches Code case-insensitively against the
 * saved country code.
 */
package com.caldetro.adxeq.Entity;

public class Country {
	public int CountryID;	
	public String Code;
	public String Name;
}
