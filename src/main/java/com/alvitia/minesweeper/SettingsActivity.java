/*
 * Lets the player edit board width, height and mine count, kept in the private "PREFS" store under
 * CELLSWIDE, CELLSHIGH and NUMMINES. onCreate loads the saved values (defaults 15, 16 and 17) and
 * shows them in three text fields. It then attaches a watcher to each field that saves the parsed
 * number on every edit, so there is no separate save step.
 */
package com.alvitia.minesweeper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class SettingsActivity extends Activity {
    public EditText cells_wide_textfield, cells_high_textfield, num_mines_textfield;
    public SharedPreferences prefs;
    /**
     * Read in onCreate; the watchers write to prefs and not to these fields, so the fields keep
     * the values that were loaded.
     */
    public int cells_wide, cells_high, num_mines;

    /**
     * Finishes the activity only when the tapped view is a Button whose text is exactly "Return to
     * game"; any other text leaves it open, and a view that is not a Button throws
     * ClassCastException.
     */
    public void MyGoback(View v) {
        Button b = (Button) v;
        if (b.getText().toString().equals("Return to game"))
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        cells_wide_textfield = findViewById(R.id.cellswide);
        cells_high_textfield = findViewById(R.id.cellshigh);
        num_mines_textfield = findViewById(R.id.nummines);

        prefs = getSharedPreferences("PREFS", MODE_PRIVATE);

        cells_wide = prefs.getInt("CELLSWIDE",15);
        cells_high = prefs.getInt("CELLSHIGH",16);
        num_mines = prefs.getInt("NUMMINES",17);

        // Filled before the watchers are attached, so setting the loaded values does not write
        // them straight back to prefs.
        cells_wide_textfield.setText(String.format("%d",cells_wide));
        cells_high_textfield.setText(String.format("%d",cells_high));
        num_mines_textfield.setText(String.format("%d",num_mines));

        cells_wide_textfield.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is skipped, so clearing the text keeps the last saved width. So
                // is non-numeric text, or a number beyond int range, which parseInt rejects.
                if (s.length()>0) {
                    int val;
                    try {
                        val = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // No range check is made, so "0" or "-4" is stored as typed. apply writes
                    // asynchronously, so a keystroke never waits on storage.
                    final SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("CELLSWIDE", val);
                    edit.apply();
                }
            }
        });
        cells_high_textfield.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Same rules as the width field: empty or unparsable text keeps the last saved
                // height.
                if (s.length()>0) {
                    int val;
                    try {
                        val = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    final SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("CELLSHIGH", val);
                    edit.apply();
                }
            }
        });
        num_mines_textfield.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Same for the mine count; typing "20" saves 2 after the first key, then 20 after
                // the second.
                if (s.length()>0) {
                    int val;
                    try {
                        val = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    final SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("NUMMINES", val);
                    edit.apply();
                }
            }
        });
    }
}
