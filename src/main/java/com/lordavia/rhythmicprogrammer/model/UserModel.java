/*
 * Carries one record made of type, id, payment amount, occurrence time and deadline. The public
 * constants hold snake_case key strings that name these fields.
 */
package com.lordavia.rhythmicprogrammer.model;

public class UserModel {
	
	/**
	 * DEADLINE's value is dead_line while the field is deadline, and PAYMENT's value is the plural
	 * payments, so the keys do not match the field names one to one.
	 */
	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String DEADLINE = "dead_line";
	public static final String OCCURRENCE_TIME = "occurrence_time";
	public static final String PAYMENT = "payments";

	private String deadline;

	/**
	 * Boxed Integer fields start as null, not 0, until a setter runs.
	 */
	private Integer id;

	private String occurrence_time;

	private Integer payments;

	private String type;

	public String getDeadline() {
		return deadline;
	}

	public Integer getId() {
		return id;
	}

	public String getOccurrence_time() {
		return occurrence_time;
	}

	public Integer getPayments() {
		return payments;
	}

	public String getType() {
		return type;
	}

	public void setDeadline(String dead_line) {
		this.deadline = dead_line;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setOccurrence_time(String occurrence_time) {
		this.occurrence_time = occurrence_time;
	}

	public void setPayments(Integer payments) {
		this.payments = payments;
	}

	public void setType(String type) {
		this.type = type;
	}

	
}
