/*
 * Wraps a phone-number-and-instruction pair in a single nested AuditPhoneActivityDTO, which the
 * two-argument constructor builds or the setter supplies.
 */
package com.talvevia.countrywide.domain.command;

public class AuditPhoneActivity {

	private AuditPhoneActivityDTO auditPhoneActivity;

	/**
	 * Leaves the DTO null until setAuditPhoneActivity is called, so toString prints
	 * "auditPhoneActivity=null".
	 */
	public AuditPhoneActivity() {
		super();
	}

	public AuditPhoneActivity(String numberToBeDialled, int propertyInstructionId) {
		auditPhoneActivity = new AuditPhoneActivityDTO(numberToBeDialled,propertyInstructionId);
	}

	public AuditPhoneActivityDTO getAuditPhoneActivity() {
		return auditPhoneActivity;
	}

	public void setAuditPhoneActivity(AuditPhoneActivityDTO auditPhoneActivity) {
		this.auditPhoneActivity = auditPhoneActivity;
	}

	@Override
	public String toString() {
		return "AuditPhoneActivity [auditPhoneActivity=" + auditPhoneActivity + "]";
	}
}
