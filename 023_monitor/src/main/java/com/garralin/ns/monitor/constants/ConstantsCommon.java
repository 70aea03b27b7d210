/*
 * Holds two shared Integer constants, both zero, for a unit number and the normal authorization
 * status.
 */
package com.garralin.ns.monitor.constants;

public class ConstantsCommon {
	/**
	 * 单位编号为0
	 */
	public final static Integer UNITY_NUMBER_ZERO = 0;
	/**
	 * 正常的授权状态
	 */
	public final static Integer AUTHORIZE_STATUS_NORMAL = 0;
}
