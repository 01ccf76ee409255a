/*
 * Declares the remote calls the app makes. Each call takes a command object from the domain
 * command package and returns a Response typed by the matching result class. The exceptions are
 * auditPhoneActivity, which returns nothing, and downloadPicture, which takes picture URLs instead
 * of a command. RequestAPIImpl posts each command as JSON to an endpoint under a base URL. Its
 * typed calls return null when a runtime exception escapes the request.
 */
package com.talvevia.countrywide.client;

import android.content.Context;

import com.veltenia.network.Response;
import com.talvevia.countrywide.domain.command.AuditPhoneActivity;
import com.talvevia.countrywide.domain.command.AutoCompleteLookUp;
import com.talvevia.countrywide.domain.command.GetBranchListings;
import com.talvevia.countrywide.domain.command.GetPropertyDetailForSite;
import com.talvevia.countrywide.domain.command.GetPropertyDetails;
import com.talvevia.countrywide.domain.command.GetPropertyListings;
import com.talvevia.countrywide.domain.command.Location;
import com.talvevia.countrywide.domain.command.SaveBranchEnquiry;
import com.talvevia.countrywide.domain.command.SaveEnquiry;
import com.talvevia.countrywide.domain.response.AutoCompleteLookupResult;
import com.talvevia.countrywide.domain.response.GetBranchListingsResult;
import com.talvevia.countrywide.domain.response.GetPlaceNameResult;
import com.talvevia.countrywide.domain.response.GetPropertyDetailForSiteResult;
import com.talvevia.countrywide.domain.response.GetPropertyDetailsResult;
import com.talvevia.countrywide.domain.response.GetPropertyListingsResult;
import com.talvevia.countrywide.domain.response.SaveBranchEnquiryResult;
import com.talvevia.countrywide.domain.response.SaveEnquiryResult;

public interface RequestAPI {

	/**
	 * Returns nothing, so the caller cannot see whether the audit reached the server.
	 */
	public void auditPhoneActivity(AuditPhoneActivity auditPhoneActivity);
	public Response<AutoCompleteLookupResult> autoCompleteLookUp(AutoCompleteLookUp request);
    public Response<GetBranchListingsResult> getBranchListings(GetBranchListings request);
    public Response<GetPlaceNameResult> getPlaceName(Location request);
    public Response<GetPropertyDetailForSiteResult> getPropertyDetailForSite(GetPropertyDetailForSite request);
    public Response<GetPropertyDetailsResult> getPropertyDetails(GetPropertyDetails request);
    public Response<GetPropertyListingsResult> getPropertyListings(GetPropertyListings request);
    public Response<SaveEnquiryResult> saveEnquiry(SaveEnquiry request);
	/**
	 * The Integer body is a status marker. RequestAPIImpl sets it to -1 when a connection cannot
	 * be made, and to 0 when the loop over all paths finishes.
	 */
	public Response<Integer> downloadPicture(Context context, String[] url);
	public Response<SaveBranchEnquiryResult> saveBranchEnquiry(SaveBranchEnquiry request);
	
}
