/*
 * Carries a property detail request (instruction id, site id, telephone type id and currency
 * symbol) in a nested PropertyDetailRequestDTO that the four-argument constructor builds. The
 * no-arg constructor and the setter let the request be assigned later instead. The nested type
 * belongs to this class only and is a different type from the one of the same name inside
 * GetPropertyDetails.
 */
package com.talvevia.countrywide.domain.command;

public class GetPropertyDetailForSite {
	
	private PropertyDetailRequestDTO propertyDetailRequestDTO;

	/**
	 * Leaves the request null, so the getter returns null and toString prints
	 * "GetPropertyDetails=null" inside its brackets.
	 */
	public GetPropertyDetailForSite() {
	}

	public GetPropertyDetailForSite(int propertyInstructionID, int siteID, int telephoneTypeID, String currancySymbol) {
		propertyDetailRequestDTO = new PropertyDetailRequestDTO(propertyInstructionID, siteID,telephoneTypeID,currancySymbol);
	}

	public PropertyDetailRequestDTO getPropertyDetailRequestDTO() {
		return propertyDetailRequestDTO;
	}

	public void setPropertyDetailRequestDTO(PropertyDetailRequestDTO propertyDetailRequestDTO) {
		this.propertyDetailRequestDTO = propertyDetailRequestDTO;
	}

	@Override
	public String toString() {
		return "GetPropertyDetails [GetPropertyDetails=" + propertyDetailRequestDTO + "]";
	}

	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing
	 * GetPropertyDetailForSite, and code outside must create it as outer.new
	 * PropertyDetailRequestDTO(...). It has no no-arg constructor, so all four values are needed
	 * when it is created.
	 */
	public class PropertyDetailRequestDTO {

		private int PropertyInstructionID;
		private int SiteID;
		private int TelephoneTypeID;
		private String CurrancySymbol;

		public PropertyDetailRequestDTO(int propertyInstructionID, int siteID, int telephoneTypeID,
				String currancySymbol) {
			this.PropertyInstructionID = propertyInstructionID;
			this.SiteID = siteID;
			this.TelephoneTypeID = telephoneTypeID;
			this.CurrancySymbol = currancySymbol;
		}

		public int getPropertyInstructionID() {
			return PropertyInstructionID;
		}

		public void setPropertyInstructionID(int propertyInstructionID) {
			PropertyInstructionID = propertyInstructionID;
		}

		public int getSiteID() {
			return SiteID;
		}

		public void setSiteID(int siteID) {
			SiteID = siteID;
		}

		public int getTelephoneTypeID() {
			return TelephoneTypeID;
		}

		public void setTelephoneTypeID(int telephoneTypeID) {
			TelephoneTypeID = telephoneTypeID;
		}

		public String getCurrancySymbol() {
			return CurrancySymbol;
		}

		public void setCurrancySymbol(String currancySymbol) {
			CurrancySymbol = currancySymbol;
		}

		/**
		 * For (7, 2, 1, "$") it prints "PropertyDetailRequestDTO [PropertyInstructionID=7,
		 * SiteID=2, TelephoneTypeID=1, CurrancySymbol=$]", with two spaces before SiteID.
		 */
		@Override
		public String toString() {
			return "PropertyDetailRequestDTO [PropertyInstructionID="
					+ PropertyInstructionID + ",  SiteID=" + SiteID + ", TelephoneTypeID=" + TelephoneTypeID
					+ ", CurrancySymbol=" + CurrancySymbol + "]";
		}
	}
}
