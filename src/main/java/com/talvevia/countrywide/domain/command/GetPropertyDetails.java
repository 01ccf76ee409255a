/*
 * Carries only a property instruction id and a site id in a nested PropertyDetailRequestDTO, which
 * the two-argument constructor builds or the setter assigns. This nested type shares its name with
 * the one inside GetPropertyDetailForSite, but Java treats the two as unrelated types, so an
 * instance of one cannot be passed where the other is expected.
 */
package com.talvevia.countrywide.domain.command;

public class GetPropertyDetails {
	
	private PropertyDetailRequestDTO propertyDetailRequestDTO;

	public GetPropertyDetails() {
	}

	public GetPropertyDetails(int propertyInstructionID, int siteID) {
		propertyDetailRequestDTO = new PropertyDetailRequestDTO(propertyInstructionID, siteID);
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
	 * Inner, not static, so it holds its enclosing GetPropertyDetails, and code outside must build
	 * it as outer.new PropertyDetailRequestDTO(id, site). With no no-arg constructor, both ids are
	 * needed when it is created.
	 */
	public class PropertyDetailRequestDTO {

		private int PropertyInstructionID;
		private int SiteID;

		public PropertyDetailRequestDTO(int propertyInstructionID, int siteID) {
			this.PropertyInstructionID = propertyInstructionID;
			this.SiteID = siteID;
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

		/**
		 * For (7, 2) it prints "PropertyDetailRequestDTO [PropertyInstructionID=7,  SiteID=2]".
		 */
		@Override
		public String toString() {
			return "PropertyDetailRequestDTO [PropertyInstructionID="
					+ PropertyInstructionID + ",  SiteID=" + SiteID + "]";
		}
	}
}
