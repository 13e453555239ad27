/*
 * Booking form for the apartment in the "json" extra: name and phone inputs plus a
 * check-in/check-out pair that starts at midnight today and tomorrow. Date fields and buttons go
 * to BookingClickListener with codes 0 to 3, and dialogs go to DatePickListener with flag 0
 * (MainActivity passes 1). BookingSender reads apartment, checkIn and checkOut from these public
 * fields. checkBusy has to run after each date change so that the warning and the send button
 * match the chosen nights.
 */
package ru.na.apartments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.rental.Apartment;
import app.rental.BookingClickListener;
import app.rental.DatePickListener;

/** Форма заявки на бронирование */
public class BookingActivity extends Activity {

  public Apartment apartment;
  public EditText nameInput;
  public EditText phoneInput;
  public TextView dateInView;
  public TextView dateOutView;
  public Calendar checkIn;
  public Calendar checkOut;
  public final SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_booking);
    apartment = Apartment.fromJson(MainActivity.parse(getIntent().getStringExtra("json")));
    ((TextView) findViewById(R.id.title)).setText(String.format(Locale.getDefault(), "№%d · %s",
        apartment.number, apartment.title));
    ((TextView) findViewById(R.id.price)).setText(
        String.format(Locale.getDefault(), "%,d ₽/ночь", apartment.price).replace(",", " "));
    nameInput = findViewById(R.id.name);
    phoneInput = findViewById(R.id.phone);

    // Midnight today plus one day gives a one-night default stay, since isFree checks only the
    // check-in date here.
    checkIn = Calendar.getInstance();
    clearTime(checkIn);
    checkOut = (Calendar) checkIn.clone();
    checkOut.add(Calendar.DAY_OF_MONTH, 1);
    dateInView = findViewById(R.id.dateIn);
    dateInView.setText(displayFormat.format(checkIn.getTime()));
    dateOutView = findViewById(R.id.dateOut);
    dateOutView.setText(displayFormat.format(checkOut.getTime()));

    findViewById(R.id.btnClose).setOnClickListener(new BookingClickListener(this, 0));
    dateInView.setOnClickListener(new BookingClickListener(this, 1));
    dateOutView.setOnClickListener(new BookingClickListener(this, 2));
    findViewById(R.id.btnSend).setOnClickListener(new BookingClickListener(this, 3));
    // Runs once at start so that tonight, if already busy, blocks sending before any date is
    // picked.
    checkBusy();
  }

  public void showDatePicker(boolean forCheckIn) {
    Calendar c = forCheckIn ? checkIn : checkOut;
    new DatePickerDialog(this, new DatePickListener(this, forCheckIn, 0), c.get(Calendar.YEAR),
        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
  }

  /** Предупреждает о занятых ночах и не даёт отправить заявку на них */
  public void checkBusy() {
    // Example: check-in 10.05.2030 and check-out 12.05.2030 test the nights of the 10th and 11th
    // only.
    boolean free = MainActivity.isFree(apartment, checkIn, checkOut);
    findViewById(R.id.warning).setVisibility(free ? View.GONE : View.VISIBLE);
    findViewById(R.id.btnSend).setEnabled(free);
  }

  /**
   * Changes the given Calendar in place and keeps its date part.
   */
  public static void clearTime(Calendar calendar) {
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
  }
}
