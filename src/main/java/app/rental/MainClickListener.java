/*
 * Handles the main screen's buttons. 0 and 1 open the check-in or check-out picker, and 2 clears
 * both search dates and re-filters. Any other code opens the dialer with the activity's phone
 * number.
 */
package app.rental;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import ru.na.apartments.MainActivity;
import ru.na.apartments.R;

public final class MainClickListener implements View.OnClickListener {

	public final int action;
	public final MainActivity activity;

	public MainClickListener(MainActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
		case 0:
			activity.showDatePicker(true);
			break;
		case 1:
			activity.showDatePicker(false);
			break;
		case 2:
			// Clearing runs only when both dates are set; with one or none it shows the pick-dates
			// message and leaves a lone check-in in place.
			if (activity.checkIn == null || activity.checkOut == null) {
				Toast.makeText(activity, R.string.pick_dates, Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				activity.checkIn = null;
				activity.checkOut = null;
				activity.searchInView.setText(R.string.search_in);
				activity.searchOutView.setText(R.string.search_out);
				activity.applyFilter();
				break;
			}
		default:
			// phone must be non-null here; an empty value shows a message instead of dialing.
			if (activity.phone.isEmpty()) {
				Toast.makeText(activity, R.string.no_phone, Toast.LENGTH_SHORT).show();
				return;
			} else {
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + activity.phone.replaceAll("[^+\\d]", ""))));
			}
			break;
		}
	}

}
