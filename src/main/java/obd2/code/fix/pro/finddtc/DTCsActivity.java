/*
 * Lets the user dial a five-character trouble code one position at a time with up and down arrows,
 * then looks up its definition and possible causes in a local SQLite database and shows them in
 * one text view. onCreate reads the make passed in the launching intent, maps it to a brand key
 * that doubles as a table name, and wires every arrow and the find button to onClick. Each arrow
 * moves an index into a fixed character array. The find button shows a short wait dialog and runs
 * searchCode, which picks the GENERIC table, the brand table or both from the second character.
 * The database handle lives in MainActivity.database and is reopened on each query.
 */
package obd2.code.fix.pro.finddtc;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import obd2.enhancecode.diagnosticscode.possiblecause.giudecode.codes.dtc.troublecode.oht.obd2codesfixpro.MainActivity;
import obd2.enhancecode.diagnosticscode.possiblecause.giudecode.codes.dtc.troublecode.oht.obd2codesfixpro.R;

import unnamed.TextHelper;

public class DTCsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView up1Button, up2Button, up3Button, up4Button, up5Button;
    private ImageView down1Button, down2Button, down3Button, down4Button, down5Button;
    private TextView digit1Text, digit2Text, digit3Text, digit4Text, digit5Text;
    private TextView definitionView;
    private ImageView findButton;
    private ProgressDialog progressDialog;
    /**
     * Holds the last definition result; searchCode reads it in the wrong-length branch to choose
     * which message to show.
     */
    private String definitionText;
    public TextHelper helper;
    private String brandKey;
    private String makeName;
    private ActionBar actionBar;
    /**
     * Starting indexes: 3 selects "P" and "0" in the first two arrays, and 15 selects "0" in
     * hexChars, so the screen opens showing P0000.
     */
    private int prefixIndex = 3;
    private int secondDigitIndex = 3;
    private int thirdCharIndex = 15;
    private int fourthCharIndex = 15;
    private int fifthCharIndex = 15;
    /**
     * Each wheel array repeats values on both sides of the starting index so the user can step
     * either way from it; indexes stop at the ends rather than wrapping. prefixLetters and
     * secondDigits have 7 entries, indexes 0 to 6.
     */
    private String[] prefixLetters = {"U", "C", "B", "P", "U", "C", "B"};
    private String[] secondDigits = {"3", "2", "1", "0", "3", "2", "1"};
    /**
     * 31 entries, indexes 0 to 30; from the start at 15 ("0"), stepping down reaches 16 ("F") and
     * stepping up reaches 14 ("1").
     */
    private String[] hexChars = {"F", "E", "D", "C", "B", "A", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0",
            "F", "E", "D", "C", "B", "A", "9", "8", "7", "6", "5", "4", "3", "2", "1",};
    private String databaseName = "FixPro.db";//Database file title

    /**
     * Groups makes into the brand key that names the database table to query. Labels must match
     * the incoming make text exactly, including case, and anything not listed returns GENERIC
     * through default. A null make throws NullPointerException, since a Java switch on a String
     * dereferences it.
     */
    private String mapMakeToBrand(String make) {
        switch (make) {
            case "FORD":
            case "JAGUAR":
            case "LAND ROVER":
            case "LINCOLN":
            case "MAZDA":
            case "MERCURY":
                return "FORD";
            case "GMC":
            case "BUICK":
            case "CADILLAC":
            case "CHEVROLET":
            case "DAEWOO":
            case "HOLDEN":
            case "OLDSMOBILE":
            case "OPEL":
            case "PONTINAC":
            case "SAAB":
            case "STATURN":
            case "VAUXHALL":
            case "GEO":
            case "CITROEN":
                return "GMC";
            case "CHRYSLER":
            case "DODGLE":
            case "EAGLE":
            case "HUMMER":
            case "JEEP":
            case "RAM":
            case "IVECO":
                return "CHRYSLER";
            case "INFINITI":
            case "RENAULT":
                return "NISSAN";
            case "MISUBISHI":
                return "MISUBISHI";

            case "FIAT":
            case "FERRARI":
            case "ALFA ROMEO":
            case "MASERATI":
                return "FIAT";
            case "BMW":
            case "MINI":
                return "BMW";
            case "MERCEDES":
            case "MAYBACH":
            case "SMART":
                return "MERCEDES";
            case "VOLKSWAGEN":
            case "AUDI":
            case "LAMBORGHINI":
            case "PORSCHER":
            case "SEAT":
            case "SKODA":
            case "BENTLEY":
                return "VOLKSWAGEN";
            case "HYUNDAI":
            case "KIA":
                return "HYUNDAI";
            case "TOYOTA":
            case "LEXUS":
            case "DAIHATSU":
            case "SCION":
                return "TOYOTA";
            case "HONDA":
            case "ACURA":
                return "HONDA";
            case "SUZUKI":
                return "SUZUKI";
            case "ISUZU":
                return "ISUZU";
            case "SUBARU":
                return "SUBARU";
            case "VOLVO":
                return "VOLVO";

            case "GENERIC":
            case "ASTON MARTIN":
            case "BUGATTI":
            case "HINO":
                return "GENERIC";
            default:
                return "GENERIC";
        }
    }

    /**
     * Stores the brand key used as the table name for brand lookups; it must run after
     * loadMakeFromIntent has set makeName.
     */
    private void resolveBrand() {
        brandKey = mapMakeToBrand(makeName);
    }

    /**
     * Requires extras holding a "strMakes" entry; getExtras returns null when the intent carries
     * none, and the next call would then throw. Must run after setupToolbar because it sets the
     * title on actionBar.
     */
    private void loadMakeFromIntent() {
        Intent in = getIntent();
        Bundle b = in.getExtras();
        // Get the selected make from the intent extras
        makeName = b.getString("strMakes");
        actionBar.setTitle(makeName);
    }

    // Register click listeners
    private void bindClickListeners() {
        // All eleven controls share this activity as their listener, and onClick tells them apart
        // by view id.
        down1Button.setOnClickListener(this);
        down2Button.setOnClickListener(this);
        down3Button.setOnClickListener(this);
        down4Button.setOnClickListener(this);
        down5Button.setOnClickListener(this);

        up1Button.setOnClickListener(this);
        up2Button.setOnClickListener(this);
        up3Button.setOnClickListener(this);
        up4Button.setOnClickListener(this);
        up5Button.setOnClickListener(this);


        findButton.setOnClickListener(this);
    }

    private void bindViews() {
        // define all views
        up1Button = findViewById(R.id.btnUp1);
        up2Button = findViewById(R.id.btnUp2);
        up3Button = findViewById(R.id.btnUp3);
        up4Button = findViewById(R.id.btnUp4);
        up5Button = findViewById(R.id.btnUp5);

        down1Button = findViewById(R.id.btnDown1);
        down2Button = findViewById(R.id.btnDown2);
        down3Button = findViewById(R.id.btnDown3);
        down4Button = findViewById(R.id.btnDown4);
        down5Button = findViewById(R.id.btnDown5);

        findButton = findViewById(R.id.imgFindDTCs);

        // Each digit view is filled from its array at the current index, so the display and the
        // index fields agree from the start.
        digit1Text = findViewById(R.id.txt1);
        digit1Text.setText(prefixLetters[prefixIndex]);

        digit2Text = findViewById(R.id.txt2);
        digit2Text.setText(secondDigits[secondDigitIndex]);

        digit3Text = findViewById(R.id.txt3);
        digit3Text.setText(hexChars[thirdCharIndex]);

        digit4Text = findViewById(R.id.txt4);
        digit4Text.setText(hexChars[fourthCharIndex]);

        digit5Text = findViewById(R.id.txt5);
        digit5Text.setText(hexChars[fifthCharIndex]);

        definitionView = findViewById(R.id.txtDefiAndPos);
    }

    /**
     * Installs the layout toolbar as the support action bar and keeps it in actionBar for later
     * title changes; the up arrow it enables arrives as android.R.id.home in
     * onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_keyboard_arrow_left_white_36dp);
    }

    private void onFindClicked() {
        runLookup();
    }

    /**
     * The wait dialog is shown before searchCode so its error paths have a progressDialog to
     * dismiss; searchCode runs on the calling thread while the dialog's own timer thread closes it
     * after 500 ms.
     */
    private void runLookup() {
        try {
            showWaitDialog();
            searchCode();
        } catch (ActivityNotFoundException e) {
            showWaitDialog();
        }
    }

    /**
     * Builds a plain-text ACTION_SEND with a subject and body and lets the user pick the target
     * app through a chooser.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "OBD/Enhance Trouble Codes Pro.");
        intent.putExtra(Intent.EXTRA_TEXT, "OBD/Enhance Trouble Codes Pro  \nLook up diagnostics trouble codes definition and possible causes.\n" +
                "Free Link: https://play.google.com/store/apps/details?id=obd2.enhancecode.diagnosticscode.possiblecause.giudecode.codes.dtc.troublecode.oht.obd2codesfixpro");
        startActivity(Intent.createChooser(intent, "Share via"));
    }


    //Look up code definition normally
    public String queryDefinition(String nTable, String code) {
        // Each call reopens the database by file name in private mode (0) and stores the handle in
        // the shared MainActivity.database field, closing the one it held before.
        if (MainActivity.database != null) {
            MainActivity.database.close();
        }
        MainActivity.database = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);

        try {
            // Selects rows whose codes column equals the code, bound as a parameter; column 1 is
            // definition. If several rows match, the loop keeps the last one; if none match,
            // definition stays null when it is formatted.
            Cursor c = MainActivity.database.query(nTable, new String[]{"codes", "definition"}, "codes = ?", new String[]{code}, null, null, null);
            String definition = null;

            while (c.moveToNext()) {
                definition = c.getString(1).toString();
            }
            c.close();
            return TextHelper.formatText(definition);
        } catch (Exception e) {
            // Any failure, such as a table name with no matching table, becomes null, which
            // searchCode shows as "No Information".
            return null;
        }
    }

    //Look up code possible cause normally
    public String queryCause(String nTable, String code) {
        // Like queryDefinition, closes the shared handle before reopening the same file, so any
        // handle taken earlier from MainActivity.database is closed once this runs.
        if (MainActivity.database != null) {
            MainActivity.database.close();
        }
        MainActivity.database = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);

        try {
            Cursor c = MainActivity.database.query(nTable, new String[]{"codes", "causes"}, "codes = ?", new String[]{code}, null, null, null);
            String causes = null;

            while (c.moveToNext()) {
                causes = c.getString(1).toString();
            }
            c.close();
            // Causes pass through formatCauses first, then through the same formatText used for
            // definitions.
            causes = TextHelper.formatCauses(causes);
            return TextHelper.formatText(causes);
        } catch (Exception e) {
            return null;
        }
    }

    protected void searchCode() {
        // Get string from TextView
        String code = digit1Text.getText().toString() + digit2Text.getText().toString() + digit3Text.getText().toString() + digit4Text.getText().toString() + digit5Text.getText().toString();

        try {
            char[] c = code.toCharArray();
            if (code.length() == 5) {
                // The second character picks the source: '1' queries only the brand table, for
                // both the definition and the cause.
                if (c[1] == '1') {
                    // Both the definition and the cause are looked up with this upper-cased code.
                    String upperCode = code.toUpperCase();
                    definitionText = queryDefinition(brandKey, upperCode);
                    if (definitionText == null) {
                        definitionView.setText("DTC Definition: \nNo Information.");

                    } else {
                        definitionView.setText(definitionText);
                    }

                    String causeText = queryCause(brandKey, upperCode);
                    if (causeText == null) {
                        definitionView.append("\n\nPossible Cause: \nNo information.");
                    } else {
                        definitionView.append("\n\n" + causeText);
                    }

                } else if (c[1] == '0' | c[1] == '2' | c[1] == '3') {
                    String upperCode = code.toUpperCase();
                    //Start look up generic file
                    definitionText = queryDefinition("GENERIC", upperCode);
                    //If has  information
                    if (definitionText != null) {
                        definitionView.setText(definitionText);
                        String causeText = queryCause("GENERIC", upperCode);
                        if (causeText == null) {
                            definitionView.append("\n\nPossible Cause: \nNo information.");
                        } else {
                            definitionView.append("\n\n" + causeText);
                        }
                    }
                    //if don't any information in generic file then looking up manufacturer file
                    else if (c[1] == '0' | c[1] == '2' | c[1] == '3') {
                        definitionText = queryDefinition(brandKey, upperCode);
                        if (definitionText == null) {
                            definitionView.setText("DTC Definition: \nNo Information.");

                        } else {
                            definitionView.setText(definitionText);
                        }

                        String causeText = queryCause(brandKey, upperCode);
                        if (causeText == null) {
                            definitionView.append("\n\nPossible Cause: \nNo information.");
                        } else {
                            definitionView.append("\n\n" + causeText);
                        }
                    } else {
                        definitionView.setText("DTC Definition: \nNo Information.");
                    }
                } else {
                    // Any other second character clears the result and reports bad input; the
                    // dialog is dismissed here as well as by the timer thread.
                    progressDialog.dismiss();
                    definitionView.setText("");
                    Toast.makeText(this, "Trouble code input wrong. Please try again!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // With a code that is not five characters, the message depends on definitionText:
                // null means no search has produced a definition yet.
                if (definitionText == null) {
                    progressDialog.dismiss();
                    definitionView.setText("");
                    Toast.makeText(this, "Please input DTC code!", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.dismiss();
                    definitionView.setText("");
                    Toast.makeText(this, "Your code input wrong. Please try again!", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (NullPointerException ex) {
            // A null view or text anywhere above lands here and is reported as bad input.
            progressDialog.dismiss();
            definitionView.setText("");
            Toast.makeText(this, "Your code input wrong. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an indeterminate, cancelable dialog and starts a thread that sleeps 500 ms and then
     * dismisses it; an interrupted sleep is swallowed and the dismiss still happens.
     */
    protected void showWaitDialog() {
        progressDialog = ProgressDialog.show(this, "", "Waiting...", true);
        progressDialog.setCancelable(true);

        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Keep the dialog visible briefly
                    Thread.sleep(500);
                } catch (Exception e) {
                }

                progressDialog.dismiss();
            }
        });

        myThread.start();
    }

    /**
     * Each arrow pair moves one index: Down increments, Up decrements, and the bound checks stop
     * at the array ends. Example: prefixIndex 3 ("P") becomes 4 ("U") on btnDown1 and 2 ("B") on
     * btnUp1. The checks are separate ifs, but each view id matches at most one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgFindDTCs) {
            onFindClicked();
        }
        // Onclick 1 digit Character
        if (v.getId() == R.id.btnDown1) {
            if (prefixIndex < prefixLetters.length - 1) {
                prefixIndex++;
                digit1Text.setText(prefixLetters[prefixIndex]);
            }
        }
        if (v.getId() == R.id.btnUp1) {
            if (prefixIndex > 0) {
                prefixIndex--;
                digit1Text.setText(prefixLetters[prefixIndex]);
            }
        }
        // Onclick 2 number
        if (v.getId() == R.id.btnDown2) {
            if (secondDigitIndex < secondDigits.length - 1) {
                secondDigitIndex++;
                digit2Text.setText(secondDigits[secondDigitIndex]);
            }
        }
        if (v.getId() == R.id.btnUp2) {
            if (secondDigitIndex > 0) {
                secondDigitIndex--;
                digit2Text.setText(secondDigits[secondDigitIndex]);
            }
        }
        // Onclick 3 digit Hex
        if (v.getId() == R.id.btnDown3) {
            // The bound uses hexChars.length - 1, so thirdCharIndex stays within 0 to 30 and
            // tapping Down at 30 does nothing.
            if (thirdCharIndex < hexChars.length - 1) {
                thirdCharIndex++;
                digit3Text.setText(hexChars[thirdCharIndex]);
            }
        }
        if (v.getId() == R.id.btnUp3) {
            if (thirdCharIndex > 0) {
                thirdCharIndex--;
                digit3Text.setText(hexChars[thirdCharIndex]);
            }
        }
        // Onclick 4 digit Hex
        if (v.getId() == R.id.btnDown4) {
            if (fourthCharIndex < hexChars.length - 1) {
                fourthCharIndex++;
                digit4Text.setText(hexChars[fourthCharIndex]);
            }
        }
        if (v.getId() == R.id.btnUp4) {
            if (fourthCharIndex > 0) {
                fourthCharIndex--;
                digit4Text.setText(hexChars[fourthCharIndex]);
            }
        }
        // Onclick 5 digit Hex
        if (v.getId() == R.id.btnDown5) {
            if (fifthCharIndex < hexChars.length - 1) {
                fifthCharIndex++;
                digit5Text.setText(hexChars[fifthCharIndex]);
            }
        }
        if (v.getId() == R.id.btnUp5) {
            if (fifthCharIndex > 0) {
                fifthCharIndex--;
                digit5Text.setText(hexChars[fifthCharIndex]);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setupToolbar creates actionBar before loadMakeFromIntent sets its title,
        // bindViews assigns the views before bindClickListeners uses them, and resolveBrand needs
        // makeName from the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtcs);
        setupToolbar();
        bindViews();
        loadMakeFromIntent();
        resolveBrand();
        bindClickListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dtcs, menu);
        // Returning true makes the inflated menu, including the share item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity with a slide animation, and the share item opens the chooser.
        // Either way the item is still passed to the superclass, whose result is returned.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        if (id == R.id.action_share_app) {
            shareApp();
        }

        return super.onOptionsItemSelected(item);
    }
}
