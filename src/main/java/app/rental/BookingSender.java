/*
 * Sends one booking request for the apartment and dates held by a BookingActivity. Back on that
 * activity's UI thread, it either confirms with a toast and closes the form, or reports failure
 * and re-enables the send button so the user can retry.
 */
package app.rental;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import ru.na.apartments.BookingActivity;
import ru.na.apartments.MainActivity;
import ru.na.apartments.R;

/** Отправляет заявку на бронирование и сообщает, дошла ли она */
public final class BookingSender implements Runnable {

  public final BookingActivity activity;
  public final String name;
  public final String phone;
  public final int action;

  public BookingSender(BookingActivity activity, String name, String phone, int action) {
    this.activity = activity;
    this.name = name;
    this.phone = phone;
    this.action = action;
  }

  @Override
  public void run() {
    JSONObject body = new JSONObject();
    try {
      // Both dates use the server's yyyy-MM-dd night format, and checkout is the morning after the
      // last night.
      body.put("action", "booking").put("apartmentId", activity.apartment.apartmentId).put("name", name)
          .put("phone", phone).put("checkin", MainActivity.night(activity.checkIn))
          .put("checkout", MainActivity.night(activity.checkOut));
    } catch (JSONException e) {
    }
    final String[] answer = ApiClient.postRequest(body);
    activity.runOnUiThread(() -> {
      // Null means no server answered; otherwise the first element is the HTTP status, so any 2xx
      // counts as accepted and 409 or 400 fall to the failure branch.
      if (answer != null && answer[0].startsWith("2")) {
        Toast.makeText(activity, R.string.booking_sent, Toast.LENGTH_SHORT).show();
        activity.finish();
      } else {
        Toast.makeText(activity, R.string.booking_failed, Toast.LENGTH_SHORT).show();
        activity.findViewById(R.id.btnSend).setEnabled(true);
      }
    });
  }
}
