/*
 * Runs the real MainActivity under Robolectric, taps a make and builds DTCsActivity from the
 * intent it started, so the make extra arrives as in the app. Helpers set the five code digits
 * with the arrow buttons and run a lookup through its waiting dialog. Each lookup test then checks
 * the text that replaces the dialog against the bundled database.
 */
package obd2.code.fix.pro.finddtc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import obd2.enhancecode.diagnosticscode.possiblecause.giudecode.codes.dtc.troublecode.oht.obd2codesfixpro.MainActivity;
import obd2.enhancecode.diagnosticscode.possiblecause.giudecode.codes.dtc.troublecode.oht.obd2codesfixpro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DTCsActivityTest {
    /**
     * Expected text when neither lookup finds a row for the code.
     */
    private static final String NO_INFORMATION = "DTC Definition: \nNo Information.\n\nPossible Cause: \nNo information.";
    /**
     * The three arrays share an index, so UP[i] and DOWN[i] change the digit shown in DIGITS[i].
     */
    private static final int[] UP = {R.id.btnUp1, R.id.btnUp2, R.id.btnUp3, R.id.btnUp4, R.id.btnUp5};
    private static final int[] DOWN = {R.id.btnDown1, R.id.btnDown2, R.id.btnDown3, R.id.btnDown4, R.id.btnDown5};
    private static final int[] DIGITS = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5};

    // Starts the app from its launcher and taps the make in its list
    private DTCsActivity open(String make) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView makes = main.findViewById(R.id.lvMakes);
        // indexOf gives the make's position in the same array MainActivity's adapter shows. An
        // unknown make gives -1 and no activity is started.
        shadowOf(makes).performItemClick(Arrays.asList(main.getResources().getStringArray(R.array.makes)).indexOf(make));
        // Robolectric records the started intent instead of launching it. Building DTCsActivity
        // from it carries over the make extra.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DTCsActivity.class, intent).setup().get();
    }

    private void tap(DTCsActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    private String code(DTCsActivity activity) {
        String code = "";
        for (int id : DIGITS) {
            // Joins the five digit views left to right. A fresh screen reads "P0000".
            code += ((TextView) activity.findViewById(id)).getText();
        }
        return code;
    }

    // Composes the code with the Up arrows, taps find, sees the dialog close and returns what the screen shows
    private String find(DTCsActivity activity, String code) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            // A digit has at most 16 values, so 16 Up taps are enough to reach any value Up can
            // reach. The cap keeps the loop finite when a value can't be reached, and the
            // assertion below then fails.
            for (int taps = 0; taps < 16 && code(activity).charAt(i) != code.charAt(i); taps++) {
                tap(activity, UP[i], 1);
            }
        }
        assertEquals(code, code(activity));
        tap(activity, R.id.imgFindDTCs, 1);
        // The find tap is expected to have shown a ProgressDialog, and it is the most recent
        // dialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Waiting...", shadowOf(dialog).getMessage());
        assertTrue(dialog.isShowing());
        // The pause gives the lookup time to finish. idle then runs the tasks waiting on the main
        // looper, where the dialog is expected to close and the text to be set.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return ((TextView) activity.findViewById(R.id.txtDefiAndPos)).getText().toString();
    }

    @Test
    public void startOpensTheFinderForTheTappedMake() {
        DTCsActivity activity = open("JAGUAR");

        assertEquals("JAGUAR", activity.getSupportActionBar().getTitle());
        assertEquals("P0000", code(activity));
    }

    @Test
    public void arrowsComposeACode() {
        DTCsActivity activity = open("FORD");
        tap(activity, DOWN[0], 1);
        tap(activity, UP[1], 1);
        tap(activity, UP[2], 3);
        tap(activity, DOWN[3], 1);
        tap(activity, UP[4], 10);

        // Worked through: three Up taps turn the third digit from 0 to 3, and ten Up taps turn the
        // last from 0 to A.
        assertEquals("U13FA", code(activity));
    }

    @Test
    public void arrowsStopAtTheEndsOfTheirValues() {
        DTCsActivity activity = open("FORD");
        tap(activity, UP[0], 9);
        tap(activity, DOWN[1], 9);
        // Forty taps are more than any digit has values, so the result shows where each arrow
        // stops instead of wrapping.
        tap(activity, UP[2], 40);
        tap(activity, DOWN[3], 40);
        assertEquals("U1F10", code(activity));

        tap(activity, DOWN[0], 9);
        tap(activity, UP[1], 9);
        assertEquals("B3F10", code(activity));
    }

    @Test
    public void findShowsDefinitionAndCausesWhileTheWaitingDialogCloses() throws InterruptedException {
        DTCsActivity activity = open("FORD");

        assertEquals("Random/Multiple Cylinder Misfire Detected\n\nPossible Cause: \n- Worn spark plugs or ignition wires"
                + "\n- Faulty ignition coil\n- Vacuum leak\n- Low fuel pressure", find(activity, "P0300"));
    }

    @Test
    public void brandCodesAreLookedUpInTheMakesBrandTableOnly() throws InterruptedException {
        DTCsActivity activity = open("JAGUAR");

        assertTrue(find(activity, "P1000").startsWith("OBD-II Monitor Testing Not Complete\n\nPossible Cause: \n- Battery"));
        // With the same make, P1000 has a row and P1349 has none, so the screen falls back to the
        // no-information text.
        assertEquals(NO_INFORMATION, find(activity, "P1349"));
    }

    @Test
    public void genericCodesFallBackToTheBrandTableAndOtherwiseShowNoInformation() throws InterruptedException {
        assertTrue(find(open("TOYOTA"), "P0AA6").startsWith("Hybrid Battery Voltage System Isolation Fault\n\n"));
        // The same code gives text for one make and none for another, so the result depends on the
        // make passed in.
        assertEquals(NO_INFORMATION, find(open("ASTON MARTIN"), "P0AA6"));
    }

    @Test
    public void shareOpensAChooserForAPlainTextMessageNamingTheApp() {
        DTCsActivity activity = open("FORD");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        assertEquals("Share", toolbar.getMenu().findItem(R.id.action_share_app).getTitle());
        // Fires the menu item as if it were tapped.
        toolbar.getMenu().performIdentifierAction(R.id.action_share_app, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", message.getType());
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).startsWith("OBD/Enhance Trouble Codes Pro"));
    }

    @Test
    public void homeArrowClosesTheScreenSlidingOut() {
        DTCsActivity activity = open("FORD");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The home arrow is the toolbar's ImageButton child, so it is found by type instead of
            // by id.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }

        assertTrue(activity.isFinishing());
        // These are the enter and exit animations passed to overridePendingTransition when the
        // screen closes.
        assertEquals(R.anim.pull_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
