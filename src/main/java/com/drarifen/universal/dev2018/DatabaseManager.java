/*
 * Lets a developer browse the local SQLite database. On start it reads the table names from
 * sqlite_master into a tappable list. Tapping a table, or pressing the run button, sends a query
 * through runQuery and prints the rows that come back. runQuery fills the message view from the
 * second cursor that DrarifenDatabase.getData returns and hands back the first, which showQuery
 * walks row by row and then closes.
 */
package com.drarifen.universal.dev2018;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.database.DrarifenDatabase;

import java.util.ArrayList;

/**
 * Developer viewer of the local database: lists the tables, shows the rows of the one tapped and
 * runs a query typed in, through DrarifenDatabase.getData.
 */
public class DatabaseManager extends AppCompatActivity {

    private TextView txtMessage;
    private TextView txtResult;
    private EditText edtQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database_manager);

        txtMessage = findViewById(R.id.txt_DatabaseManagerMessage);
        txtResult = findViewById(R.id.txt_DatabaseManagerResult);
        edtQuery = findViewById(R.id.edt_DatabaseManagerQuery);

        final ArrayList<String> tables = new ArrayList<>();
        // The do-while reads the current row before it moves, so it relies on runQuery returning a
        // non-null cursor already on its first row.
        Cursor cursor = runQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name");
        if (cursor != null) {
            do {
                tables.add(cursor.getString(0));
            } while (cursor.moveToNext());
            cursor.close();
        }

        ListView lstTables = findViewById(R.id.lst_DatabaseManagerTables);
        lstTables.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tables));
        lstTables.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position indexes the same list the adapter shows, so the query names that
            // exact table, and the query is also put in the box so it can be edited and run again.
            String query = "SELECT * FROM " + tables.get(position);
            edtQuery.setText(query);
            showQuery(query);
        });

        findViewById(R.id.btn_DatabaseManagerRun).setOnClickListener(v -> showQuery(edtQuery.getText().toString()));
    }

    /**
     * Runs the query and shows its message; returns the result cursor on its first row, or null
     * when there are no rows.
     */
    private Cursor runQuery(String query) {
        ArrayList<Cursor> result = DrarifenDatabase.getInstance(this).getData(query);
        // Index 1 holds the status message and index 0 the result; the message cursor is closed
        // here, while the result cursor is left for the caller to close.
        Cursor message = result.get(1);
        if (message != null && message.moveToFirst()) {
            txtMessage.setText(message.getString(0));
            message.close();
        }
        return result.get(0);
    }

    private void showQuery(String query) {
        Cursor cursor = runQuery(query);
        StringBuilder text = new StringBuilder();
        if (cursor != null) {
            // The header line joins the column names, so a table with id and name columns gives
            // "id | name".
            text.append(TextUtils.join(" | ", cursor.getColumnNames())).append('\n');
            int rows = 0;
            do {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (i > 0) text.append(" | ");
                    // Blob cells print "(blob)" rather than being read as text.
                    text.append(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "(blob)" : cursor.getString(i));
                }
                text.append('\n');
                rows++;
            } while (cursor.moveToNext());
            cursor.close();
            // The count is appended to the message runQuery just set, giving for example the
            // message followed by " - 3 row(s)". With a null cursor no count is added and the
            // result view is set to empty text.
            txtMessage.append(" - " + rows + " row(s)");
        }
        txtResult.setText(text);
    }
}
