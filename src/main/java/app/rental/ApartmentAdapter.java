/*
 * Supplies list rows from the activity's shownApartments list, reading it on every call so rows
 * follow whatever the activity last stored there. Each row shows the first photo through
 * ImageLoader, the title, specs, price and rating. It also shows a badge whose text depends on
 * whether the activity has both search dates set.
 */
package app.rental;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.na.apartments.MainActivity;
import ru.na.apartments.R;

/** Список квартир: строит строки по готовому набору */
public final class ApartmentAdapter extends BaseAdapter {

	public final MainActivity activity;

	public ApartmentAdapter(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.shownApartments.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.shownApartments.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position serves as the id, so an id names a row slot, not a particular apartment.
		return position;
	}

	@Override
	public final View getView(int position, View convert, ViewGroup parent) {
		// A recycled row keeps the previous apartment's contents, so every view below is set
		// again, badge visibility included.
		if (convert == null)
			convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apartment, parent, false);
		Apartment a = activity.shownApartments.get(position);

		ImageView photo = convert.findViewById(R.id.photo);
		// With no photos null is passed, which makes ImageLoader clear the image; otherwise a
		// relative path is resolved against the server address that last answered.
		ImageLoader.load(photo, a.photos.isEmpty() ? null : ApiClient.resolveUrl(a.photos.get(0)));

		((TextView) convert.findViewById(R.id.title)).setText(String.format(Locale.getDefault(), "№%d · %s", a.number, a.title));
		((TextView) convert.findViewById(R.id.specs)).setText(String.format(Locale.getDefault(), "%s · %d м² · до %d гостей", a.type, a.area, a.guests));
		((TextView) convert.findViewById(R.id.address)).setText(a.address);
		((TextView) convert.findViewById(R.id.price)).setText(
				String.format(Locale.getDefault(), "%,d ₽/ночь", a.price).replace(",", " "));

		TextView badge = convert.findViewById(R.id.badge);
		// With both search dates set the badge shows the free-for-dates text and busyNights is not
		// consulted here.
		if (activity.checkIn != null && activity.checkOut != null) {
			badge.setText(activity.getString(R.string.free_for_dates,
					activity.shortDateFormat.format(activity.checkIn.getTime()),
					activity.shortDateFormat.format(activity.checkOut.getTime())));
			badge.setBackgroundResource(R.drawable.bg_badge_free);
		} else {
			// Today is formatted with the US locale so the digits and pattern match the busyNights
			// strings whatever the device locale.
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
					.format(new Date());
			if (a.busyNights.contains(today)) {
				badge.setText(R.string.busy_today);
				badge.setBackgroundResource(R.drawable.bg_badge_busy);
			} else {
				badge.setText(R.string.free_today);
				badge.setBackgroundResource(R.drawable.bg_badge_free);
			}
		}
		badge.setVisibility(TextView.VISIBLE);
		((TextView) convert.findViewById(R.id.rating)).setText(String.format(
				Locale.getDefault(), "★ %.1f", a.rating));
		return convert;
	}
}
