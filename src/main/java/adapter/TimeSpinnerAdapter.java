/*
 * Shows string choices in a spinner, using the platform's one-line layout while closed and the
 * platform dropdown layout when open.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The receive-time choices of the push settings' spinner (PushSettingActivity), one text each.
 */
public class TimeSpinnerAdapter extends ArrayAdapter<String> {

    public TimeSpinnerAdapter(Context context, List<String> times) {
        super(context, android.R.layout.simple_spinner_item, times);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
