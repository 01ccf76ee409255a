/*
 * Drives the handset app through Robolectric against the server that AppTestSupport.server()
 * returns, checking branch search, branch details, phone calls and e-mail enquiries. Each test
 * starts from the home screen, moves screen to screen with AppTestSupport.openNext, and uses
 * waitFor to poll until the network work has filled the views. The helpers build on one another:
 * searchBranches opens a list, branchDetails taps a row of it, and callDialog, emailForm and send
 * then act on the details screen. The server's recorded enquiries and calls are shared state, so
 * they are emptied before every test and then read back to check what the app sent.
 */
package com.talvevia.countrywide;

import static com.talvevia.countrywide.AppTestSupport.pictureShown;
import static com.talvevia.countrywide.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvevia.countrywide.activity.AgentDetailsActivity;
import com.talvevia.countrywide.activity.EmailAgentActivity;
import com.talvevia.countrywide.activity.HandsetHomeActivity;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.PropertyDetailsIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Branch search, list and details, and contacting an agent by phone and by e-mail, driven through
 * the app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchesTest {
	/**
	 * The running server. The e-mail test swaps it for a new one after stopping it, so tests read
	 * this field rather than a local copy.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppTestSupport.server();
		// The server keeps what it records between tests, so these lists are emptied first.
		// Assertions such as branchEnquiries.size() == 1 depend on starting from zero.
		server.enquiries.clear();
		server.branchEnquiries.clear();
		server.phoneCalls.clear();
	}

	@Test
	public void branchSearchListsNearestFirstPagesSuggestsAndShowsEmpty() throws Exception {
		// Sales near Milton Keynes: title, sub-header and the first page of ten, nearest first
		Activity list = searchBranches("Milton Keynes", R.id.agent_button_sales);
		final ListFragment fragment = listFragment(list);
		// The adapter is set only once the first page has arrived, so its count reaching 10 means
		// the first page of ten is in.
		AppTestSupport.waitFor(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 10);
		assertEquals("Sales branches", text(list, R.id.talvevia_text));
		assertTrue(list.findViewById(R.id.agent_sub_header_text).isShown());
		assertEquals("Branches near \"Milton Keynes\"", text(list, R.id.agent_sub_header_text));
		assertEquals(Arrays.asList("Ouse Valley Property Milton Keynes", "Redway Estates Willen", "Grand Union Homes Shenley",
				"Redway Estates Kingston", "Grand Union Homes Wolverton", "Redway Estates Westcroft", "Ouse Valley Property Bletchley",
				"Ouse Valley Property Newport Pagnell", "Grand Union Homes Stony Stratford", "Redway Estates Woburn Sands"),
				column(fragment, R.id.brand_name));
		// Only rows that are laid out are children of the list, so child 0 is the first visible
		// row, the nearest branch.
		final View first = fragment.getListView().getChildAt(0);
		assertEquals("310 Midsummer Boulevard, Milton Keynes MK9 2AB", text(first, R.id.address));
		assertEquals("01632 960305", text(first, R.id.phone));
		AppTestSupport.waitFor(() -> showsPicture(first.findViewById(R.id.agent_list_thumbnail)));

		// Scrolling to the end loads the eleventh and last branch
		ListView rows = fragment.getListView();
		// Moves to the last row and lets the main looper lay it out, then calls the list's
		// registered scroll listener directly with SCROLL_STATE_IDLE. The test relies on that call
		// to request the next page, which adds the eleventh row.
		rows.setSelection(rows.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppTestSupport.waitFor(() -> fragment.getListAdapter().getCount() == 11);
		// Index 10 is the eleventh row, the only one on the second page.
		assertEquals("Grand Union Homes Olney", column(fragment, R.id.brand_name).get(10));

		// A place the server doesn't know: its suggestions, and tapping one searches again
		list = searchBranches("Newport", R.id.agent_button_sales);
		final ListView suggestions = listFragment(list).getListView();
		// For an unknown place the same list screen shows place names as plain String items, which
		// is why the loop below casts getItem to String.
		AppTestSupport.waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
		assertEquals("Did you mean", text(list, R.id.talvevia_text));
		List<String> places = new ArrayList<String>();
		for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
			places.add((String) suggestions.getAdapter().getItem(i));
		}
		assertEquals(Arrays.asList("Newport Pagnell", "Newport, Gwent", "Newport, Isle of Wight"), places);
		// Position 1 is "Newport, Gwent", the second suggestion, and it opens a new branch list
		// for that place.
		suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);
		list = AppTestSupport.openNext(list);
		final ListFragment gwent = listFragment(list);
		AppTestSupport.waitFor(() -> gwent.getListAdapter() != null && gwent.getListAdapter().getCount() == 1);
		assertEquals("Branches near \"Newport, Gwent\"", text(list, R.id.agent_sub_header_text));
		assertEquals(Arrays.asList("Usk Bridge Estates Newport"), column(gwent, R.id.brand_name));

		// No lettings branch near the place: the empty text
		list = searchBranches("Newport, Isle of Wight", R.id.agent_button_lettings);
		final ListView empty = listFragment(list).getListView();
		// No branch comes back for a lettings search here, so the test waits for the list's empty
		// view to become visible rather than for rows.
		AppTestSupport.waitFor(() -> empty.getEmptyView() != null && empty.getEmptyView().isShown());
		assertEquals("Letting branches", text(list, R.id.talvevia_text));
		assertEquals("No results. Nothing matches your search.", ((TextView) empty.getEmptyView()).getText().toString());
	}

	@Test
	public void tappingABranchShowsItsDetails() throws Exception {
		// Row 1 of the Bristol sales list is the branch whose name, address and phone are checked
		// below.
		final Activity details = branchDetails("Bristol", 1);
		assertTrue(details instanceof AgentDetailsActivity);
		assertEquals("Branch details", text(details, R.id.talvevia_text));
		assertEquals("Harbourside Homes Clifton", text(details, R.id.agent_detail_name));
		assertEquals("8 Princess Victoria Street, Clifton, Bristol BS8 4BP", text(details, R.id.agent_detail_address));
		assertEquals("0117 496 0301", text(details, R.id.agent_detail_phone));
		AppTestSupport.waitFor(() -> showsPicture(details.findViewById(R.id.agent_detail_image)));
		assertTrue(details.findViewById(R.id.agent_detail_call_button).isShown());
		assertTrue(details.findViewById(R.id.agent_detail_email_button).isShown());
	}

	@Test
	public void callingAnAgentIsRecordedAndDials() throws Exception {
		// From a branch's details: No does nothing, Yes records the call with -1 and dials
		Activity branch = branchDetails("Bristol", 1);
		// Tapping No must close the dialog without dialling or recording anything, which the three
		// checks below confirm.
		Dialog dialog = callDialog(branch, R.id.agent_detail_call_button);
		assertEquals("Call the agent on 0117 496 0301", text(dialog.findViewById(android.R.id.content), R.id.phone_dialog_text));
		dialog.findViewById(R.id.button_no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(branch).getNextStartedActivity());
		assertTrue(server.phoneCalls.isEmpty());

		// With Yes the app both starts the dialler and sends a record of the call to the server.
		// From branch details the record's PropertyInstructionId is -1.
		callDialog(branch, R.id.agent_detail_call_button).findViewById(R.id.button_yes).performClick();
		assertDialled(branch, "0117 496 0301");
		AppTestSupport.waitFor(() -> server.phoneCalls.size() == 1);
		assertCall(server.phoneCalls.get(0), "0117 496 0301", -1);

		// From a property's details: the call is recorded with the property's id
		Activity property = propertyDetails();
		// From a property's details the call record carries the id that the screen's intent was
		// started with, and the number is whatever that screen shows for the agent.
		int propertyId = PropertyDetailsIntent.getPropertyId(property.getIntent());
		String number = text(property, R.id.property_detail_agent_text);
		dialog = callDialog(property, R.id.property_detail_call_button);
		assertEquals("Call the agent on " + number, text(dialog.findViewById(android.R.id.content), R.id.phone_dialog_text));
		dialog.findViewById(R.id.button_yes).performClick();
		assertDialled(property, number);
		AppTestSupport.waitFor(() -> server.phoneCalls.size() == 2);
		assertCall(server.phoneCalls.get(1), number, propertyId);
	}

	@Test
	public void emailEnquiryValidatesSendsAndReportsFailure() throws Exception {
		// The application's GUID is sent as TrackerId in every enquiry, so it is read once here
		// and compared below.
		String guid = ((FrameworkApplication) RuntimeEnvironment.getApplication()).getGUID();

		// The branch's form, headed by its logo, name and address
		Activity branch = branchDetails("Bristol", 1);
		Activity form = emailForm(branch, R.id.agent_detail_email_button);
		assertEquals("Harbourside Homes Clifton", text(form, R.id.email_agent_branch_name));
		assertEquals("8 Princess Victoria Street, Clifton, Bristol BS8 4BP", text(form, R.id.email_agent_branch_address));
		assertTrue(showsPicture(form.findViewById(R.id.email_agent_logo)));

		// Missing name, e-mail without "@", missing phone: the message, nothing sent
		send(form, "", "jo@example.com", "0123", "");
		assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
		send(form, "Jo", "jo.example.com", "0123", "");
		assertEquals("Please enter your email address.", ShadowToast.getTextOfLatestToast());
		send(form, "Jo", "jo@example.com", "", "");
		assertEquals("Please enter your phone number.", ShadowToast.getTextOfLatestToast());

		// The server can't be reached: the failure message, and Cancel works again
		server.stop();
		try {
			send(form, "Jo", "jo@example.com", "0123", "Hello");
			assertEquals("Sending…", ShadowToast.getTextOfLatestToast());
			assertFalse(form.findViewById(R.id.email_agent_cancel).isEnabled());
			final View cancel = form.findViewById(R.id.email_agent_cancel);
			AppTestSupport.waitFor(() -> cancel.isEnabled());
			assertEquals("Your message could not be sent.The service is not available at the moment, please try again later.",
					ShadowToast.getTextOfLatestToast());
		} finally {
			// Runs even if an assertion fails, so the later steps and later tests get a running
			// server again.
			server = AppTestSupport.server();
		}
		cancel(form);

		// Sent to the branch: success closes the form
		form = emailForm(branch, R.id.agent_detail_email_button);
		((CheckBox) form.findViewById(R.id.email_agent_DPA_CW_checkbox)).setChecked(true);
		send(form, "Jo Bloggs", "jo@example.com", "0123 456", "Please call me");
		final Activity sent = form;
		// A successful send finishes the form, so isFinishing marks the point at which the server
		// has the enquiry.
		AppTestSupport.waitFor(() -> sent.isFinishing());
		assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.branchEnquiries.size());
		JsonObject enquiry = server.branchEnquiries.get(0);
		assertEquals(guid, enquiry.get("TrackerId").getAsString());
		assertEquals("Jo Bloggs", enquiry.get("Name").getAsString());
		assertEquals("jo@example.com", enquiry.get("Email").getAsString());
		assertEquals("0123 456", enquiry.get("Phone").getAsString());
		assertEquals("Please call me", enquiry.get("Comment").getAsString());
		// A branch form posts to the branch enquiry list with the tapped branch's id; property
		// forms go to server.enquiries instead.
		assertEquals(301, enquiry.get("BranchId").getAsInt());
		assertFalse(enquiry.get("PropertyToSell").getAsBoolean());
		assertTrue(enquiry.get("DPACountrywide").getAsBoolean());
		assertFalse(enquiry.get("DPAThirdParty").getAsBoolean());

		// A property's form: the server refuses the address, then takes the corrected one
		Activity property = propertyDetails();
		int propertyId = PropertyDetailsIntent.getPropertyId(property.getIntent());
		form = emailForm(property, R.id.property_detail_email_button);
		// A property's form is headed by the agent header and address shown on the property's
		// details screen.
		assertEquals(text(property, R.id.property_detail_agent_header), text(form, R.id.email_agent_branch_name));
		assertEquals(text(property, R.id.property_detail_agent_address), text(form, R.id.email_agent_branch_address));
		assertTrue(showsPicture(form.findViewById(R.id.email_agent_logo)));
		// A 600-character message is longer than the server keeps. The enquiry recorded below
		// holds only its first 500 characters.
		char[] longMessage = new char[600];
		Arrays.fill(longMessage, 'x');
		((CheckBox) form.findViewById(R.id.email_agent_property_to_sell_checkbox)).setChecked(true);
		((CheckBox) form.findViewById(R.id.email_agent_DPA_TP_checkbox)).setChecked(true);
		// "jo@example" passes the form's own checks but the server refuses it. The app shows the
		// same failure text as when the server is down, and nothing is recorded.
		send(form, "Jo", "jo@example", "0123", new String(longMessage));
		final View cancel = form.findViewById(R.id.email_agent_cancel);
		AppTestSupport.waitFor(() -> cancel.isEnabled());
		assertEquals("Your message could not be sent.The service is not available at the moment, please try again later.",
				ShadowToast.getTextOfLatestToast());
		// The refused enquiry was not stored, so the later size() == 1 counts only the corrected
		// send.
		assertTrue(server.enquiries.isEmpty());
		send(form, "Jo", "jo@example.com", "0123", new String(longMessage));
		final Activity sentProperty = form;
		AppTestSupport.waitFor(() -> sentProperty.isFinishing());
		assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.enquiries.size());
		enquiry = server.enquiries.get(0);
		assertEquals(guid, enquiry.get("TrackerId").getAsString());
		assertEquals(propertyId, enquiry.get("PropertyInstructionId").getAsInt());
		assertEquals(new String(longMessage, 0, 500), enquiry.get("Comment").getAsString());
		assertTrue(enquiry.get("PropertyToSell").getAsBoolean());
		assertFalse(enquiry.get("DPACountrywide").getAsBoolean());
		assertTrue(enquiry.get("DPAThirdParty").getAsBoolean());
	}

	@Test
	public void branchListWithoutPictureStorageShowsTheBranches() throws Exception {
		// With picture caching made impossible the list must still draw its rows. More than one
		// laid-out child shows that rows appear past the first.
		AppTestSupport.picturesCannotBeCached();
		Activity list = searchBranches("Milton Keynes", R.id.agent_button_sales);
		final ListFragment fragment = listFragment(list);
		AppTestSupport.waitFor(() -> fragment.getListAdapter() != null && fragment.getListView().getChildCount() > 1);
		assertEquals("Ouse Valley Property Milton Keynes", text(fragment.getListView().getChildAt(0), R.id.brand_name));
	}

	@Test
	public void enquiriesSentAsTheFormClosesStillReachTheServer() throws Exception {
		// Each call opens the form, queues its send and destroys the form before the send starts.
		// The server still records one enquiry for each.
		sendAndClose(branchDetails("Bristol", 1), R.id.agent_detail_email_button);
		assertEquals(1, server.branchEnquiries.size());
		sendAndClose(propertyDetails(), R.id.property_detail_email_button);
		assertEquals(1, server.enquiries.size());
	}

	/** Types the place on the home screen's Branches page, presses the button and opens the list. */
	private static Activity searchBranches(String place, int button) throws Exception {
		// Index 2 of the home ViewPager is the page holding the branch search field and the Sales
		// and Lettings buttons. Idling the looper lets that page's views attach before
		// findViewById looks them up.
		Activity home = Robolectric.buildActivity(HandsetHomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.body)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) home.findViewById(R.id.agent_search_edittext)).setText(place);
		home.findViewById(button).performClick();
		return AppTestSupport.openNext(home);
	}

	/** Searches sales branches near the place and taps the row at the position. */
	private static Activity branchDetails(String place, int position) throws Exception {
		Activity list = searchBranches(place, R.id.agent_button_sales);
		final ListView rows = listFragment(list).getListView();
		// Waits until the row at the position is laid out and has a brand name, because
		// performItemClick below needs that child view.
		AppTestSupport.waitFor(() -> rows.getChildCount() > position && rows.getChildAt(position).findViewById(R.id.brand_name) != null);
		// Passes the adapter's own item id, so the click listener gets the same id as a real tap.
		rows.performItemClick(rows.getChildAt(position), position, rows.getAdapter().getItemId(position));
		return AppTestSupport.openNext(list);
	}

	/** Searches Bristol for sale on the home screen and opens the first property, waiting for its agent. */
	private static Activity propertyDetails() throws Exception {
		Activity home = Robolectric.buildActivity(HandsetHomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) home.findViewById(R.id.search_properties_edittext)).setText("Bristol");
		home.findViewById(R.id.property_button_buy).performClick();
		Activity list = AppTestSupport.openNext(home);
		final ListView rows = (ListView) list.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		// Uses getView with no recycled view, so the row is drawn even if the list has not laid it
		// out yet.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
		final Activity details = AppTestSupport.openNext(list);
		// The agent's number fills in after the screen opens. The call and e-mail tests read it,
		// so this waits for it.
		AppTestSupport.waitFor(() -> text(details, R.id.property_detail_agent_text).length() > 0);
		return details;
	}

	/**
	 * Taps the button, lets the main looper show the dialog, and returns the newest dialog after
	 * checking that it is showing.
	 */
	private static Dialog callDialog(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void assertDialled(Activity from, String number) {
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns. It is null if nothing was started,
		// and then getAction fails.
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getData().toString());
	}

	/**
	 * Checks the two fields of a call record that the server received: the dialled number and the
	 * property id, which is -1 for a branch.
	 */
	private static void assertCall(JsonObject call, String number, int propertyId) {
		assertEquals(number, call.get("NumberToBeDialed").getAsString());
		assertEquals(propertyId, call.get("PropertyInstructionId").getAsInt());
	}

	/**
	 * Opens the e-mail screen from either a branch's or a property's details and checks that both
	 * show the same title.
	 */
	private static Activity emailForm(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		Activity form = AppTestSupport.openNext(from);
		assertTrue(form instanceof EmailAgentActivity);
		assertEquals("Contact agent", text(form, R.id.talvevia_text));
		return form;
	}

	/**
	 * Fills all four fields and presses Send in one step. Empty strings test the checks for
	 * missing fields.
	 */
	private static void send(Activity form, String name, String email, String phone, String message) {
		((TextView) form.findViewById(R.id.email_agent_name)).setText(name);
		((TextView) form.findViewById(R.id.email_agent_email)).setText(email);
		((TextView) form.findViewById(R.id.email_agent_phone)).setText(phone);
		((TextView) form.findViewById(R.id.email_agent_message)).setText(message);
		form.findViewById(R.id.email_agent_send).performClick();
	}

	/**
	 * Sends an enquiry from the form that the button opens, and closes the form (as leaving or
	 * rotating does) before the sending task has started.
	 */
	private static void sendAndClose(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		// Builds the form from the intent the button started, instead of with openNext, so the
		// test keeps the controller and can pause, stop and destroy the activity itself.
		ActivityController<EmailAgentActivity> form = Robolectric.buildActivity(EmailAgentActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Replaces the AsyncTask executor with the list's add method, so the send's background
		// work is captured and not run. The finally block removes the override so later tests run
		// their tasks again.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		try {
			send(form.get(), "Jo", "jo@example.com", "0123", "Hello");
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The form is torn down before its task runs, just as leaving or rotating the screen
		// would.
		form.pause().stop().destroy();
		// Runs the captured task on its own thread and waits for it to finish, then idles the main
		// looper to deliver whatever it posts back. It fails with IndexOutOfBoundsException if the
		// send queued no task.
		Thread worker = new Thread(tasks.get(0));
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void cancel(Activity form) {
		form.findViewById(R.id.email_agent_cancel).performClick();
		// Cancel must finish the form at once, even after a failed send.
		assertTrue(form.isFinishing());
	}

	private static boolean showsPicture(View image) {
		// True only if the view is visible and AppTestSupport reports a picture in it.
		return image.isShown() && pictureShown(image);
	}

	private static ListFragment listFragment(Activity list) {
		// Both the branch list and its suggestions are shown by the ListFragment held in
		// fragment_container_body.
		return (ListFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
	}

	/** The text of the view with the id in each of the list's rows, as the adapter draws them. */
	private static List<String> column(ListFragment fragment, int id) {
		// Calls getView with no recycled view for every position, so off-screen rows are included,
		// not just the laid-out children.
		ListAdapter adapter = fragment.getListAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(text(adapter.getView(i, null, fragment.getListView()), id));
		}
		return texts;
	}

}
