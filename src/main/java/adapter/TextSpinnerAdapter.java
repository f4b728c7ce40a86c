/*
 * Shows a list of strings in a spinner, using the platform's one-line item layout while closed and
 * its dropdown item layout for the open list.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A spinner of plain text items, one line each (the grade, track and subject-grade choices of the
 * player's question form; their first item is the prompt).
 */
public class TextSpinnerAdapter extends ArrayAdapter<String> {

    public TextSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
