/*
 * A warning-type code and a countdown in days, held by Ad.RemainingTime.
 */
package com.caldetro.adxeq.Entity;

public class RemainingTime {
	public int WarningType;
	public int DaysCountDown;
}
