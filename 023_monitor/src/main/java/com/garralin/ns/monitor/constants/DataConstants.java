/*
 * Holds three Integer constants: COUNT_DAY set to -10, and roll flags 1 and 0.
 */
package com.garralin.ns.monitor.constants;

public abstract class DataConstants
{
	public static final Integer COUNT_DAY = -10;
	public static final Integer ROLL_BlACK = 1;
	public static final Integer ROLL_WHITE = 0;	
}
