/*
 * Home screen: a background thread fetches the apartment list and contacts, then on the UI thread
 * showList fills apartments and applyFilter copies the matching ones into shownApartments and
 * notifies the adapter. checkIn and checkOut stay null until dates are picked, and while either is
 * null the filter keeps every apartment. The static helpers isFree, night and parse are also used
 * by the other screens, so night's format has to match the busyNights strings the server sends.
 */
package ru.na.apartments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.rental.ApartmentAdapter;
import app.rental.ApartmentItemClickListener;
import app.rental.Apartment;
import app.rental.ApiClient;
import app.rental.DatePickListener;
import app.rental.MainClickListener;

/** Список квартир с поиском по датам */
public class MainActivity extends Activity {

  public final ArrayList<Apartment> apartments = new ArrayList<>();
  public final ArrayList<Apartment> shownApartments = new ArrayList<>();
  public Calendar checkIn;
  public Calendar checkOut;
  public final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());
  // контакты из ответа сервера: весь JSON и телефон
  public String contactsJson = "{}";
  public String phone = "";
  public TextView searchInView;
  public TextView searchOutView;
  public ApartmentAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    searchInView = findViewById(R.id.searchIn);
    searchInView.setOnClickListener(new MainClickListener(this, 0));
    searchOutView = findViewById(R.id.searchOut);
    searchOutView.setOnClickListener(new MainClickListener(this, 1));
    findViewById(R.id.btnReset).setOnClickListener(new MainClickListener(this, 2));
    findViewById(R.id.btnCall).setOnClickListener(new MainClickListener(this, 3));
    ListView list = findViewById(R.id.list);
    adapter = new ApartmentAdapter(this);
    list.setAdapter(adapter);
    list.setOnItemClickListener(new ApartmentItemClickListener(this));

    // Android forbids network calls on the main thread, and showList touches views; hence the
    // separate thread plus runOnUiThread.
    new Thread(() -> {
      final String[] answer = ApiClient.postRequest(new JSONObject(Collections.singletonMap("action", "list")));
      runOnUiThread(() -> showList(answer));
    }).start();
  }

  /** Заполняет список из ответа сервера */
  public void showList(String[] answer) {
    // Null means no server answered: only a toast is shown, and the list stays empty.
    if (answer == null) {
      Toast.makeText(this, R.string.no_server, Toast.LENGTH_SHORT).show();
      return;
    }
    // The second element is the response body; bad text parses to an empty object, so no
    // apartments are added.
    JSONObject o = parse(answer[1]);
    JSONArray list = o.optJSONArray("apartments");
    for (int i = 0; list != null && i < list.length(); i++)
      apartments.add(Apartment.fromJson(list.optJSONObject(i)));
    JSONObject contacts = o.optJSONObject("contacts");
    if (contacts != null) {
      // Kept as text, the form in which ApartmentActivity reads back its "contacts" extra.
      contactsJson = contacts.toString();
      phone = contacts.optString("phone");
    }
    applyFilter();
  }

  /** Оставляет квартиры, свободные на выбранные даты */
  public void applyFilter() {
    // Rebuilt from scratch on every call, so repeated filtering never duplicates rows.
    shownApartments.clear();
    for (Apartment a : apartments) {
      // The short-circuit keeps isFree from ever seeing a null date.
      if (checkIn == null || checkOut == null || isFree(a, checkIn, checkOut))
        shownApartments.add(a);
    }
    adapter.notifyDataSetChanged();
  }

  public void showDatePicker(boolean forCheckIn) {
    Calendar c = forCheckIn ? checkIn : checkOut;
    // With no date chosen yet, the dialog opens on today.
    if (c == null)
      c = Calendar.getInstance();
    new DatePickerDialog(this, new DatePickListener(this, forCheckIn, 1), c.get(Calendar.YEAR),
        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
  }

  /** Свободны ли все ночи с заезда до выезда */
  public static boolean isFree(Apartment a, Calendar checkIn, Calendar checkOut) {
    // Iterates a clone from check-in while before check-out, so the check-out night is never
    // checked; e.g. 10 to 12 May checks the 10th and 11th. A check-out on or before check-in
    // checks nothing and returns true.
    for (Calendar day = (Calendar) checkIn.clone(); day.before(checkOut); day.add(Calendar.DAY_OF_MONTH, 1)) {
      if (a.busyNights.contains(night(day)))
        return false;
    }
    return true;
  }

  /** Ночь в формате сервера */
  public static String night(Calendar day) {
    // Locale.US keeps the digits ASCII whatever the device locale.
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
  }

  /** Разбирает JSON-текст; при ошибке - пустой объект */
  public static JSONObject parse(String text) {
    try {
      // Null text also throws inside the constructor and ends in the empty object.
      return new JSONObject(text);
    } catch (Exception e) {
      return new JSONObject();
    }
  }
}
