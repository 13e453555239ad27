/*
 * Opens the detail screen for a tapped list row. It takes the apartment at that position in
 * shownApartments and serializes it back to JSON under the keys Apartment.fromJson reads. It then
 * passes that string and the activity's contactsJson as intent extras.
 */
package app.rental;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.na.apartments.ApartmentActivity;
import ru.na.apartments.MainActivity;

public final class ApartmentItemClickListener
		implements android.widget.AdapterView.OnItemClickListener {
	public final MainActivity activity;


    public ApartmentItemClickListener(MainActivity mainactivity) {
	    activity = mainactivity;
    }

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Apartment apartment = activity.shownApartments.get(position);
		Intent intent = new Intent(activity, ApartmentActivity.class);

		// If building the JSON throws, this empty object is sent instead, so the detail screen
		// parses an apartment with every field at its default.
		String json = "{}";
		try {
			JSONObject o = new JSONObject();
			o.put("id", apartment.apartmentId).put("num", apartment.number).put("title", apartment.title)
			.put("district", apartment.district).put("address", apartment.address).put("type", apartment.type)
			.put("area", apartment.area).put("guests", apartment.guests).put("floor", apartment.floor)
			.put("price", apartment.price).put("rating", Double.isNaN(apartment.rating) ? null : apartment.rating).put("reviewsCount", apartment.reviewsCount)
			.put("badge", apartment.badge).put("isHot", apartment.hot).put("description", apartment.description)
			.put("checkin", apartment.checkin).put("checkout", apartment.checkout).put("sutochno", apartment.rentalSource)
			.put("photos", new JSONArray(apartment.photos)).put("amenities", new JSONArray(apartment.amenities))
			.put("rules", new JSONArray(apartment.rules)).put("busyNights", new JSONArray(apartment.busyNights));
			json = o.toString();
		 } catch (Exception e) {
		  }
		intent.putExtra("json", json);
		intent.putExtra("contacts", activity.contactsJson);
		activity.startActivity(intent);
	}
}
