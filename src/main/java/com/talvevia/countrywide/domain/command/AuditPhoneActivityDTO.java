/*
 * Holds the number to dial and the property instruction id. The class is package-private, so code
 * outside this package cannot name its type and reaches it only through AuditPhoneActivity.
 */
package com.talvevia.countrywide.domain.command;

class AuditPhoneActivityDTO {

	private int PropertyInstructionId;
	private String NumberToBeDialed; 
	
	/**
	 * Leaves the id at 0 and the number null until the setters run.
	 */
	public AuditPhoneActivityDTO() {
		super();
	}
	/**
	 * Takes the number first and the id second, the reverse of the field order.
	 */
	public AuditPhoneActivityDTO(String numberToBeDialed, int propertyInstructionId){
		super();
		this.PropertyInstructionId = propertyInstructionId;
		this.NumberToBeDialed = numberToBeDialed;
	}

	public int getPropertyInstructionId() {
		return PropertyInstructionId;
	}

	public void setPropertyInstructionId(int propertyInstructionId) {
		PropertyInstructionId = propertyInstructionId;
	}

	public String getNumberToBeDialed() {
		return NumberToBeDialed;
	}

	public void setNumberToBeDialed(String numberToBeDialed) {
		NumberToBeDialed = numberToBeDialed;
	}
	
	/**
	 * For ("0123", 42) it prints "AuditPhoneActivityDTO [NumberToBeDialed=0123,
	 * PropertyInstructionId=42]".
	 */
	@Override
	public String toString() {
		return "AuditPhoneActivityDTO [NumberToBeDialed="
				+ NumberToBeDialed
				+ ", PropertyInstructionId=" + PropertyInstructionId + "]";
	}
}
