/*
 * Holds how many points each activity is worth (sign-in, transcribe, advertising, app sharing)
 * plus a string id, as a plain getter/setter bean. The advertising amount is reachable under two
 * accessor names that share one field.
 */
package com.lordavia.rhythmicprogrammer.model;

public class UserConversion {
	private String id;
	private int  user_sign_num;//签到可兑换积分数
	private int  transcribe_num;
	private int  advertis_num;//观看广告可兑换积分数

	private int share_app_num;//分享app获得的积分

	public UserConversion() {

	}

	/**
	 * Leaves id null and share_app_num at 0; those change only through their setters.
	 */
	public  UserConversion(int user_sign_num,int transcribe_num,int advertis_num){
		this.user_sign_num=user_sign_num;
		this.transcribe_num=transcribe_num;
		this.advertis_num=advertis_num;
	}

	public int getAdvertis_num() {
		return advertis_num;
	}

	public String getId() {
		return id;
	}

	public int getShare_app_num() {
		return share_app_num;
	}

	public int getTranscribe_num() {
		return transcribe_num;
	}

	/**
	 * Same field as getAdvertis_num, so the two getters always return the same value.
	 */
	public int getUser_advertis_num() {
		return advertis_num;
	}

	public int getUser_sign_num() {
		return user_sign_num;
	}

	public void setAdvertis_num(int advertis_num) {
		this.advertis_num = advertis_num;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShare_app_num(int share_app_num) {
		this.share_app_num = share_app_num;
	}

	public void setTranscribe_num(int transcribe_num) {
		this.transcribe_num = transcribe_num;
	}

	/**
	 * Writes the same field as setAdvertis_num; whichever of the two is called last decides the
	 * value.
	 */
	public void setUser_advertis_num(int advertis_num) {
		this.advertis_num = advertis_num;
	}

	public void setUser_sign_num(int user_sign_num) {
		this.user_sign_num = user_sign_num;
	}

	@Override
	public String toString() {
		// The advertising count appears here under the key user_advertis_num, the name used by the
		// alias accessors.
		return "UserConversion{" +
				"id='" + id + '\'' +
				", user_sign_num=" + user_sign_num +
				", transcribe_num=" + transcribe_num +
				", user_advertis_num=" + advertis_num +
				'}';
	}
}
