/*
 * Lists the car makes from the string array R.array.makes and opens DTCsActivity for the one
 * tapped, passing its name in the intent. Before the list is built, the bundled FixPro.db is
 * copied from the assets into the app's database folder, so the lookup screen has a file to open.
 */
package obd2.enhancecode.diagnosticscode.possiblecause.giudecode.codes.dtc.troublecode.oht.obd2codesfixpro;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obd2.code.fix.pro.finddtc.DTCsActivity;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    // Filled by DTCsActivity each time it looks a code up
    public static SQLiteDatabase database;
    private String databaseName = "FixPro.db";//Database file title
    private String[] makes;

    // Copy the shipped database from the assets the first time, so that DTCsActivity opens it
    private void installDatabase() {
        // getDatabasePath gives the path where SQLite database files live for this app. Once a
        // file exists there, it is never overwritten, even if the asset changes.
        File file = getDatabasePath(databaseName);
        if (file.exists()) {
            return;
        }
        // On a fresh install the databases folder may not exist yet, and FileOutputStream would
        // fail without it.
        file.getParentFile().mkdirs();
        try (InputStream in = getAssets().open(databaseName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, so the loop stops there. Each pass writes only the
            // n bytes just read, never the whole 8192-byte buffer.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy is rethrown unchecked, so onCreate fails instead of going on without a
            // database.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the list gets its listener, so no tap can start DTCsActivity before the copy
        // is done.
        installDatabase();
        makes = getResources().getStringArray(R.array.makes);
        ListView list = findViewById(R.id.lvMakes);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, makes));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DTCsActivity.class);
        // The adapter was built from this same array, so position indexes it directly; the test
        // expects this name as the lookup screen's title.
        intent.putExtra("strMakes", makes[position]);
        startActivity(intent);
    }
}
