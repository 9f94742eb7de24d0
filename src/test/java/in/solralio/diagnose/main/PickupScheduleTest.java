/*
 * Tests the pickup form reached from the summary's quote, against a stub server from the rule.
 * Setup fixes the Android id, adds a Google account, builds the summary through
 * SummaryActivityTest's helpers, gets a quote and opens the pickup form. One test books a pickup
 * and follows the reset button. Another has a fresh server refuse the booking. The last submits
 * the form step by step to check the order of its field checks.
 */
package in.solralio.diagnose.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import in.solralio.diagnose.R;
import in.solralio.diagnose.TestSupport;
import in.solralio.diagnose.main.ui.PickupResultFragment;
import in.solralio.diagnose.main.ui.PickupScheduleFragment;
import in.solralio.diagnose.main.ui.QuoteResultFragment;
import in.solralio.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static in.solralio.diagnose.main.SummaryActivityTest.assertWentHome;
import static in.solralio.diagnose.main.SummaryActivityTest.overview;
import static in.solralio.diagnose.main.SummaryActivityTest.shown;
import static in.solralio.diagnose.main.SummaryActivityTest.summary;
import static in.solralio.diagnose.main.SummaryActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickupScheduleTest {

    @Rule
    public TestSupport.Server server = new TestSupport.Server();

    private SummaryActivity a;

    /** Get quote on the summary shows the server's quote; its button opens the pickup form. */
    @Before
    public void pickupFromTheQuote() {
        // Clears croutons queued by earlier tests so the text search below cannot match them.
        Crouton.cancelAllCroutons();
        TestSupport.setAndroidId("dev-1");
        // The email field is expected to be filled from this account's name.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("seller@example.com", "com.google"));
        a = summary(overview("robolectric", 1));
        a.findViewById(R.id.btn_submit).performClick();
        shown(a, QuoteResultFragment.class);
        // The quote must be a positive whole number.
        assertTrue(Integer.parseInt(text(a, R.id.txtQuote)) > 0);
        a.findViewById(R.id.btn_schedule_pickup).performClick();
        shown(a, PickupScheduleFragment.class);
    }

    private void fill(int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    private void submitValid() {
        fill(R.id.editName, "Asha Rao");
        fill(R.id.editAddress, "12 MG Road, Bengaluru");
        fill(R.id.editPhoneNumber, "9876543210");
        fill(R.id.editPincode, "560001");
        // Email is not filled here; the value taken from the account is used.
        a.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void bookedPickupShowsItsServiceNumberAndResetOpensFactoryReset() {
        assertEquals("seller@example.com", text(a, R.id.editEmail));
        submitValid();
        shown(a, PickupResultFragment.class);
        // The booked service number is "SN" followed by digits.
        assertTrue(text(a, R.id.txtServiceNumber).matches("SN\\d+"));
        a.findViewById(R.id.btn_reset_phone).performClick();
        assertEquals(FactoryResetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPickupShowsAnErrorAndStaysAndCancelGoesHome() throws Exception {
        // A freshly started stub server replaces the one that issued the quote, and it refuses the
        // booking.
        server.server.stop();
        server.server = StubServer.start();
        submitValid();
        // Polls up to 500 × 50 ms for the refusal toast.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            TestSupport.idle(50);
        }
        assertTrue(ShadowToast.shownToastCount() > 0);
        // After a refusal the form stays in the container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PickupScheduleFragment);
        a.findViewById(R.id.btn_cancel).performClick();
        assertWentHome(a);
    }

    @Test
    public void formIsCheckedFieldByFieldEmptyBeforeFormat() {
        // These three arrays run in parallel: each submit fills one more field and expects the
        // message for the next check that still fails. Step 0 puts a space in email while name is
        // still empty, so "Enter Name" is expected. Step 1 fills the name, and the blank email
        // then gives "Enter Email". The checks run name, email, address, phone, pin, each testing
        // empty before format.
        int[] fields = {R.id.editEmail, R.id.editName, R.id.editEmail, R.id.editEmail, R.id.editAddress,
                R.id.editPhoneNumber, R.id.editPhoneNumber, R.id.editPincode};
        String[] values = {" ", "Asha Rao", "seller@example", "seller@example.com", "12 MG Road",
                "6876543210", "9876543210", "11001"};
        String[] messages = {"Enter Name", "Enter Email", "Enter Valid Email", "Enter Address", "Enter Mobile Number",
                "Enter 10 digit Valid Number", "Enter Pin", "Enter 6 digit Valid Pin"};
        for (int i = 0; i < fields.length; i++) {
            fill(fields[i], values[i]);
            a.findViewById(R.id.btn_submit).performClick();
            TestSupport.idle(100);
            assertTrue(messages[i], TestSupport.shows(a.getWindow().getDecorView(), messages[i]));
        }
        // The error set on the name field by the first submit is still attached at the end.
        assertEquals("Enter Name", ((EditText) a.findViewById(R.id.editName)).getError().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PickupScheduleFragment);
    }
}
