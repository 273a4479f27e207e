/*
 * Describes one offer that trades an integral amount for a number of VIP days, identified by a
 * numeric id; all fields are ints defaulting to 0.
 */
package com.lordavia.rhythmicprogrammer.model;

public class VipList {
	private int id;

	/**
	 * 兑换VIP多少天
	 */
	private int vip_days;

	/**
	 * 积分
	 */
	private int integral;

	public int getId() {
		return id;
	}

	public int getIntegral() {
		return integral;
	}

	public int getVip_days() {
		return vip_days;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setVip_days(int vip_days) {
		this.vip_days = vip_days;
	}

	
}
