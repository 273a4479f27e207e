/*
 * Links a user id to a sound package id together with a string lock_way, as a plain bean whose int
 * fields default to 0 until set.
 */
package com.lordavia.rhythmicprogrammer.model;

public class UserSound {
	private int id;
	private int e_user_id;
	private int  sound_package_id;
	private String lock_way;

	public int getE_user_id() {
		return e_user_id;
	}

	public int getId() {
		return id;
	}

	public String getLock_way() {
		return lock_way;
	}

	public int getSound_package_id() {
		return sound_package_id;
	}

	public void setE_user_id(int e_user_id) {
		this.e_user_id = e_user_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLock_way(String lock_way) {
		this.lock_way = lock_way;
	}

	public void setSound_package_id(int sound_package_id) {
		this.sound_package_id = sound_package_id;
	}


}
