/*
 * Shows a contact form for emailing an estate agent branch about a property or about the branch
 * itself, and sends the enquiry to the web server. newInstance stores either a property ID or an
 * agent ID in the arguments. onCreateView reads that ID back, fills the branch header from the
 * Database singleton and restores any input saved by onSaveInstanceState. onClick validates name,
 * email and phone, then starts SaveBranchEnquiryTask when an agent ID is set, or SaveEnquiryTask
 * otherwise. Each task posts off the main thread and finishes the hosting activity on success.
 * Cancel is disabled while a send is in flight and re-enabled when the send fails.
 */
package com.talvevia.countrywide.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.network.Response;
import com.talvevia.countrywide.Constants;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.client.RequestAPI;
import com.talvevia.countrywide.client.RequestAPIImpl;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.database.FileCacheStorage;
import com.talvevia.countrywide.domain.Branch;
import com.talvevia.countrywide.domain.Property;
import com.talvevia.countrywide.domain.command.SaveBranchEnquiry;
import com.talvevia.countrywide.domain.command.SaveEnquiry;
import com.talvevia.countrywide.domain.response.SaveBranchEnquiryResult;
import com.talvevia.countrywide.domain.response.SaveEnquiryResult;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

/**
 * Acts as the click listener for both of its own buttons, so onClick tells them apart by view id.
 */
public class EmailAgentFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = EmailAgentFragment.class.getSimpleName();

    /**
     * Argument keys; newInstance writes at most one of these two.
     */
    private static final String KEY_PROPERTY_ID = "KEY_PROPERTY_ID";
    private static final String KEY_AGENT_ID = "KEY_AGENT_ID";
    /**
     * Keys for form state in the saved-instance Bundle; the text keys are present only when the
     * field was non-empty at save time.
     */
    private static final String NAME_KEY = "NAME_KEY";
    private static final String EMAIL_KEY = "EMAIL_KEY";
    private static final String TEL_NO_KEY = "TEL_NO_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";
    private static final String PROPERTY_TO_SELL_KEY = "PROPERTY_TO_SELL_KEY";
    private static final String DPA_COUNTRYWIDE_KEY = "DPA_COUNTRYWIDE_KEY";
    private static final String DPA_3P_KEY = "DPA_3P_KEY";

    private EditText name;
    private EditText email;
    private EditText phone;
    private EditText message;
    private CheckBox propertyToSellBox;
    private CheckBox dPACountrywideBox;
    private CheckBox dPAThirdPartyBox;
    /**
     * Root of the inflated layout, kept so hideSoftKeyboard can take its window token.
     */
    private View emailFormView;
    /**
     * Kept as a field so the send path can disable it and the tasks can re-enable it after a
     * failed send.
     */
    private Button cancel;

    /**
     * -1 means no ID was given. onCreateView overwrites at most one of these two, and onClick
     * picks the enquiry type by testing agentId against -1.
     */
    private int propertyId = -1;
    private int agentId = -1;
    /**
     * Source of the cached branch logo bitmap, looked up by its URL.
     */
    private FileCacheStorage cacheStorage;
    /**
     * Application-wide GUID, set in onCreate and sent with every enquiry.
     */
    private String trackerID;
    /**
     * Integer resource SiteId, read once in onCreate and sent with every enquiry.
     */
    private int siteID;

    /**
     * idType AGENT_TYPE stores the id as the agent ID and PROPERTY_TYPE as the property ID. Any
     * other value leaves the arguments empty, so both IDs stay -1.
     */
    public static EmailAgentFragment newInstance(int id, int idType) {
        EmailAgentFragment newFrag = new EmailAgentFragment();
        Bundle args = new Bundle();
        if (idType == Constants.AGENT_TYPE) {
            args.putInt(KEY_AGENT_ID, id);
            Log.d(TAG, "Setting Agent ID " + id);
        } else if (idType == Constants.PROPERTY_TYPE) {
            args.putInt(KEY_PROPERTY_ID, id);
            Log.d(TAG, "Setting Property ID " + id);
        } else {
            Log.e(TAG, "EmailAgentIntent.KEY_TYPE not set");
        }
        // Arguments are set even when empty, so getArguments() in onCreateView is non-null for
        // fragments made here.
        newFrag.setArguments(args);
        return newFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Casts the application to FrameworkApplication, so the host app's Application class must
        // be, or extend, that type.
        trackerID = ((FrameworkApplication) getActivity().getApplication()).getGUID();
        cacheStorage = new FileCacheStorage(getActivity());
        siteID = ResourceUtil.getInteger(getActivity(), "SiteId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Layouts, views and strings are looked up by resource name through ResourceUtil
        // throughout this class, rather than through compiled constants.
        emailFormView = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "email_agent_fragment_layout"), null);
        name = (EditText) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(), "email_agent_name"));
        email = (EditText) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(), "email_agent_email"));
        phone = (EditText) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(), "email_agent_phone"));
        message = (EditText) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(), "email_agent_message"));
        // If both keys were present the property ID would win, but newInstance only ever writes
        // one.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(KEY_PROPERTY_ID)) {
                propertyId = args.getInt(KEY_PROPERTY_ID);
                Log.d(TAG, "Property ID set to " + propertyId);
            } else if (args.containsKey(KEY_AGENT_ID)) {
                agentId = args.getInt(KEY_AGENT_ID);
                Log.d(TAG, "Agent ID set to " + agentId);
            }
        }

        // Set send and cancel button listeners
        Button send = (Button) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(), "email_agent_send"));
        send.setOnClickListener(this);
        cancel = (Button) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(), "email_agent_cancel"));
        cancel.setOnClickListener(this);

        // Agent
        ImageView agentLogo = (ImageView) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(),
                "email_agent_logo"));
        TextView agentName = (TextView) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(), "email_agent_branch_name"));
        TextView agentAddress = (TextView) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(),
                "email_agent_branch_address"));
        TextView agentContactPhone = (TextView) emailFormView.findViewById(ResourceUtil.getViewResourceId(getActivity(),
                "agent_contact_phone"));
        Branch branch = null;
        
        // With an agent ID, propertyId is still -1 at this point, and the lookup is made with that
        // value.
        Property property = Database.getInstance().getProperty(propertyId);
        if (property != null) {
        	branch = property.getBranch();
        }
        else{
        	Log.e(TAG, "Null property in Email Agent Fragment");
        }
        // An agent ID takes precedence: when it is set, the branch is looked up directly and
        // replaces any branch taken from the property.
        if(-1 != agentId){
        	branch = Database.getInstance().getBranchByBranchId(agentId);
        }
        else{
        	Log.e(TAG, "Null agent ID in Email Agent Fragment");
        }
        
        // Without a branch the header views keep whatever the layout gives them.
        if (branch != null) {
            // The logo is read from the file cache only; nothing here downloads it.
            agentLogo.setImageBitmap(cacheStorage.get(branch.getBrandLogoUrl()));
            agentName.setText(branch.getBrandName());
            agentAddress.setText(branch.getAddress());
            agentContactPhone.setText(branch.getPhone());
        } else {
            Log.e(TAG, "Null branch associated with property in Email Agent Fragment");
        }

        propertyToSellBox = (CheckBox) emailFormView.findViewById(
                ResourceUtil.getViewResourceId(getActivity(), "email_agent_property_to_sell_checkbox"));
        dPACountrywideBox = (CheckBox) emailFormView.findViewById(
                ResourceUtil.getViewResourceId(getActivity(), "email_agent_DPA_CW_checkbox"));
        dPAThirdPartyBox = (CheckBox) emailFormView.findViewById(
                ResourceUtil.getViewResourceId(getActivity(), "email_agent_DPA_TP_checkbox"));

        // Only keys that onSaveInstanceState wrote are restored. A text field that was empty at
        // save time keeps its inflated content.
        if (savedInstanceState != null) {
            Log.d(TAG, "Restoring savedInstanceState");
            if (savedInstanceState.containsKey(NAME_KEY)) {
                Log.d(TAG, "Restoring NAME to " + savedInstanceState.getString(NAME_KEY));
                name.setText(savedInstanceState.getString(NAME_KEY));
            }
            if (savedInstanceState.containsKey(EMAIL_KEY)) {
                email.setText(savedInstanceState.getString(EMAIL_KEY));
            }
            if (savedInstanceState.containsKey(TEL_NO_KEY)) {
                phone.setText(savedInstanceState.getString(TEL_NO_KEY));
            }
            if (savedInstanceState.containsKey(MESSAGE_KEY)) {
                message.setText(savedInstanceState.getString(MESSAGE_KEY));
            }
            if (savedInstanceState.containsKey(PROPERTY_TO_SELL_KEY)) {
                propertyToSellBox.setChecked(savedInstanceState.getBoolean(PROPERTY_TO_SELL_KEY));
            }
            if (savedInstanceState.containsKey(DPA_COUNTRYWIDE_KEY)) {
                dPACountrywideBox.setChecked(savedInstanceState.getBoolean(DPA_COUNTRYWIDE_KEY));
            }
            if (savedInstanceState.containsKey(DPA_3P_KEY)) {
                dPAThirdPartyBox.setChecked(savedInstanceState.getBoolean(DPA_3P_KEY));
            }
        }
        return emailFormView;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle saveState) {
        // The null checks cover a save made before onCreateView has bound the views.
        Log.d(TAG, "onSaveInstanceState");
        String nameContents;
        String emailContents;
        String phoneContents;
        String messageContents;
        boolean propertyToSellBoxContents;
        boolean dPACountrywideBoxContents;
        boolean dPAThirdPartyBoxContents;

        // Empty text is skipped, so no empty string is ever stored for a text field.
        if (name != null && name.getText().toString().length() > 0) {
            Log.d(TAG, "saving NAME");
            nameContents = name.getText().toString();
            saveState.putString(NAME_KEY, nameContents);
        }
        if (email != null && email.getText().toString().length() > 0) {
            emailContents = email.getText().toString();
            saveState.putString(EMAIL_KEY, emailContents);
        }
        if (phone != null && phone.getText().toString().length() > 0) {
            phoneContents = phone.getText().toString();
            saveState.putString(TEL_NO_KEY, phoneContents);
        }
        if (message != null && message.getText().toString().length() > 0) {
            messageContents = message.getText().toString();
            saveState.putString(MESSAGE_KEY, messageContents);
        }
        // Checkbox states are stored whenever the box exists, unchecked included, so a restore can
        // also clear a box.
        if (propertyToSellBox != null) {
            propertyToSellBoxContents = propertyToSellBox.isChecked();
            saveState.putBoolean(PROPERTY_TO_SELL_KEY, propertyToSellBoxContents);
        }
        if (dPACountrywideBox != null) {
            dPACountrywideBoxContents = dPACountrywideBox.isChecked();
            saveState.putBoolean(DPA_COUNTRYWIDE_KEY, dPACountrywideBoxContents);
        }
        if (dPAThirdPartyBox != null) {
            dPAThirdPartyBoxContents = dPAThirdPartyBox.isChecked();
            saveState.putBoolean(DPA_3P_KEY, dPAThirdPartyBoxContents);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name and compared, so a click from any view other than the two
        // buttons does nothing.
        int id = v.getId();
        if (id == ResourceUtil.getViewResourceId(getActivity(), "email_agent_send")) {
            Log.d(TAG, "Send button clicked");
            String nameContents;
            String emailContents;
            String phoneContents;
            String messageContents;
            // Checks run in order: name, then email, then phone. Only the first failing field is
            // reported. The message may be empty.
            nameContents = name.getText().toString();
            emailContents = email.getText().toString();
            phoneContents = phone.getText().toString();
            messageContents = message.getText().toString();

            if (nameContents.length() == 0) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), ResourceUtil.getStringResourceId(getActivity(), "contactNameEmpty"), Toast.LENGTH_SHORT).show();
                }
            } else if (emailContents.length() == 0 || emailContents.indexOf('@') <= 0) { // Very basic validation but handles most occasions
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), ResourceUtil.getStringResourceId(getActivity(), "contactEmailEmpty"), Toast.LENGTH_SHORT).show();
                }
            } else if (phoneContents.length() == 0) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), ResourceUtil.getStringResourceId(getActivity(), "contactPhoneEmpty"), Toast.LENGTH_SHORT).show();
                }
            } else {
                // send the data to the server and fire off a GA event
                cancel.setEnabled(false);
                // Message length is capped at 500 characters
                String msg;
                // For example, a 620-character message is cut to its first 500 characters, while a
                // 500-character one passes unchanged.
                if (messageContents.length() > 500) {
                    msg = messageContents.substring(0, 500);
                } else {
                    msg = messageContents;
                }
                // An agent ID selects the branch enquiry, which carries both propertyId (possibly
                // -1) and agentId. Otherwise a property enquiry is sent with propertyId alone.
                if (-1 != agentId) {
                	Log.d(TAG, "Agent ID is " + agentId);
                    SaveBranchEnquiry inputData = new SaveBranchEnquiry(trackerID, nameContents, phoneContents, emailContents, msg,
                            propertyToSellBox.isChecked(), dPACountrywideBox.isChecked(), dPAThirdPartyBox.isChecked(), propertyId, agentId, siteID);
                    new SaveBranchEnquiryTask().execute(inputData); 
                } else {
                	SaveEnquiry inputData = new SaveEnquiry(trackerID, nameContents, phoneContents, emailContents, msg,
    					propertyToSellBox.isChecked(), dPACountrywideBox.isChecked(), dPAThirdPartyBox.isChecked(), propertyId, siteID);
                	new SaveEnquiryTask().execute(inputData);
                }
                // The accepted event and the "sending" toast fire as soon as the task starts,
                // before the server answers.
                GoogleAnalyticsUtil.trackEvent("contact", "contactAgentEmailAccepted", null, -1);
                Toast.makeText(getActivity(), ResourceUtil.getStringResourceId(getActivity(), "sending"), Toast.LENGTH_SHORT).show();
                hideSoftKeyboard();
            }

        } else if (id == ResourceUtil.getViewResourceId(getActivity(), "email_agent_cancel")) {
            Log.d(TAG, "cancel button clicked");
            GoogleAnalyticsUtil.trackEvent("contact", "contactAgentEmailDeclined", null, -1);
            // Closes the whole hosting activity, not just this fragment.
            getActivity().finish();
        }
    }

    /**
     * Posts a property enquiry on a background thread and reports the outcome on the main thread.
     */
    private class SaveEnquiryTask extends AsyncTask<SaveEnquiry, Void, Response<SaveEnquiryResult>> {
        // Read on the main thread as the task is made, while the fragment is still attached.
        private final String webServer = ResourceUtil.getString(getActivity(), "webServer");

        @Override
        protected Response<SaveEnquiryResult> doInBackground(SaveEnquiry... inputData) {
        	// A new RequestAPIImpl is built on each run, from the server address captured when the
        	// task was made.
        	RequestAPI requestApi = new RequestAPIImpl(webServer);
            Log.d(TAG, "SaveBranchEnquiryTask running");
            // Only the first argument is sent; onClick always passes exactly one.
            return requestApi.saveEnquiry(inputData[0]);
        }

        @Override
        protected void onPostExecute(Response<SaveEnquiryResult> response) {
            Log.d(TAG, "onPostExecute with result " + response);

            // Only update the UI while the fragment is still resumed
            if (isResumed()) {

                // Success needs a response, HTTP 200, a body, and isSaveEnquiryResult true. A 200
                // whose body reports false gets the same message as a network or HTTP failure. A
                // result arriving while the fragment is not resumed is dropped, and Cancel stays
                // disabled.
                if (response != null && response.getHttpStatusCode() == 200 && response.getResponseBody() != null) {
                    Log.d(TAG, "Save Enquiry loader has returned: " + response.getResponseBody().toString());
                    if (response.getResponseBody().isSaveEnquiryResult()) {
                        Toast.makeText(
                                getActivity(),
                                getString(ResourceUtil.getStringResourceId(getActivity(), "contactSendingSuccessful")),
                                Toast.LENGTH_SHORT).show();
                        // Success finishes the activity, so Cancel is not re-enabled on this path.
                        getActivity().finish();
                    } else {
                        // The failure text joins the two strings with a period. Re-enabling Cancel
                        // lets the user leave the form again.
                        Toast.makeText(getActivity(),
                                getString(ResourceUtil.getStringResourceId(getActivity(), "contactSendingFailed")) + "."
                                        + getString(ResourceUtil.getStringResourceId(getActivity(), "serviceNotAvailable")),
                                Toast.LENGTH_SHORT).show();
                        cancel.setEnabled(true);
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getString(ResourceUtil.getStringResourceId(getActivity(), "contactSendingFailed")) + "."
                                    + getString(ResourceUtil.getStringResourceId(getActivity(), "serviceNotAvailable")), Toast.LENGTH_SHORT)
                            .show();
                    cancel.setEnabled(true);
                }
            }
        }
    }
    
    /**
     * Same flow as SaveEnquiryTask, but for branch enquiries. It tests for an attached activity
     * instead of isResumed, so a result that arrives while paused still shows a toast and can
     * finish the activity.
     */
    private class SaveBranchEnquiryTask extends AsyncTask<SaveBranchEnquiry, Void, Response<SaveBranchEnquiryResult>> {
        // Read on the main thread as the task is made, while the fragment is still attached.
        private final String webServer = ResourceUtil.getString(getActivity(), "webServer");

        @Override
        protected Response<SaveBranchEnquiryResult> doInBackground(SaveBranchEnquiry... inputData) {
        	RequestAPI requestApi = new RequestAPIImpl(webServer);
            Log.d(TAG, "SaveBranchEnquiryTask running");
            // Only the first argument is sent; onClick passes exactly one.
            return requestApi.saveBranchEnquiry(inputData[0]);
        }

        @Override
        protected void onPostExecute(Response<SaveBranchEnquiryResult> response) {
            Log.d(TAG, "onPostExecute with result " + response);

            // Only update the UI while the fragment is still attached to an activity
                if (response != null && response.getHttpStatusCode() == 200 && response.getResponseBody() != null) {
                    Log.d(TAG, "Save Branch Enquiry loader has returned: " + response.getResponseBody().toString());
                    // The branch result is judged by the same isSaveEnquiryResult flag as the
                    // property enquiry.
                    if (response.getResponseBody().isSaveEnquiryResult()) {
                    	if(null != getActivity()){
                        // The success toast passes the resource id directly. The failure toasts
                        // resolve strings with getString so they can join them.
                        Toast.makeText(
                                getActivity(),
                                ResourceUtil.getStringResourceId(getActivity(), "contactSendingSuccessful"),
                                Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    	}
                    } else {
                    	if(null != getActivity()){
                        Toast.makeText(getActivity(),
                                getString(ResourceUtil.getStringResourceId(getActivity(), "contactSendingFailed")) + "."
                                        + getString(ResourceUtil.getStringResourceId(getActivity(), "serviceNotAvailable")),
                                Toast.LENGTH_SHORT).show();
                        cancel.setEnabled(true);
                    	}
                    }
                } else {
                	if(null != getActivity()){
                    Toast.makeText(getActivity(),
                            getString(ResourceUtil.getStringResourceId(getActivity(), "contactSendingFailed")) + "."
                                    + getString(ResourceUtil.getStringResourceId(getActivity(), "serviceNotAvailable")), Toast.LENGTH_SHORT)
                            .show();
                    cancel.setEnabled(true);
                	}
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view is recorded on every resume, including a return from the background.
        GoogleAnalyticsUtil.trackPageView("EmailAgent_View");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called after a send starts; does nothing once the fragment is detached.
     */
    public void hideSoftKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the form root's window token, so onCreateView must have run first.
            imm.hideSoftInputFromWindow(emailFormView.getWindowToken(), 0);
        }
    }
    
}
