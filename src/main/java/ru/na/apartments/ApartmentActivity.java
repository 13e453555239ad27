/*
 * Shows one apartment decoded from the "json" intent extra: header texts, a strip of thumbnails
 * above one large photo, and a month calendar whose cells are coloured by the apartment's busy
 * nights. onCreate fills everything once and hands the buttons to ApartmentActionListener and
 * ApartmentTextClickListener with numeric codes; the contact links come from a second extra,
 * "contacts". The calendar field holds the shown month, and renderCalendar expects it on day 1 of
 * that month.
 */
package ru.na.apartments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.rental.Apartment;
import app.rental.ApartmentActionListener;
import app.rental.ApartmentTextClickListener;
import app.rental.ApiClient;
import app.rental.ImageLoader;
import app.rental.PhotoClickListener;

/** Карточка квартиры: фото, описание, календарь занятости */
public class ApartmentActivity extends Activity {

  /**
   * Opaque ARGB cell backgrounds; the tests compare cell colours against these exact values.
   */
  public static final int FREE_COLOR = 0xFFC8E6C9;
  public static final int BUSY_COLOR = 0xFFEF9A9A;

  public Apartment apartment;
  // месяц, который показывает календарь
  public final Calendar calendar = Calendar.getInstance();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_apartment);
    // parse returns an empty object for missing or malformed text, so fromJson always receives a
    // JSONObject.
    Apartment a = apartment = Apartment.fromJson(MainActivity.parse(getIntent().getStringExtra("json")));
    setText(R.id.title, String.format(Locale.getDefault(), "№%d · %s", a.number, a.title));
    setText(R.id.specs, String.format(Locale.getDefault(), "%s · %d м² · до %d гостей · этаж %s",
        a.type, a.area, a.guests, a.floor));
    setText(R.id.address, a.address + ", " + a.district);
    // With a comma as the grouping separator, 2500 formats as "2,500", and the replace turns it
    // into "2 500 ₽/ночь".
    setText(R.id.price, String.format(Locale.getDefault(), "%,d ₽/ночь", a.price).replace(",", " "));
    setText(R.id.rating, String.format(Locale.getDefault(), "★ %.1f · %d отзывов", a.rating, a.reviewsCount));
    setText(R.id.badge, a.badge);
    setText(R.id.info, a.description + "\n\nЗаезд с " + a.checkin + ", выезд до " + a.checkout
        + "\n\nУдобства: " + TextUtils.join(", ", a.amenities) + "\n\nПравила:\n" + TextUtils.join("\n", a.rules));

    LinearLayout strip = findViewById(R.id.photos);
    // Each thumbnail's listener gets its own index and flag 0, while the large photo's listener in
    // showPhoto gets flag 1.
    for (int i = 0; i < a.photos.size(); i++) {
      ImageView thumb = new ImageView(this);
      thumb.setLayoutParams(new LinearLayout.LayoutParams(160, 120));
      ImageLoader.load(thumb, ApiClient.resolveUrl(a.photos.get(i)));
      thumb.setOnClickListener(new PhotoClickListener(this, i, 0));
      strip.addView(thumb);
    }
    // Without photos, get(0) would have no element, so the large view is left as laid out.
    if (!a.photos.isEmpty())
      showPhoto(0);

    // renderCalendar needs the first of the month: it derives the leading blanks from this day's
    // weekday and walks forward until the month changes.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    renderCalendar();

    // One listener class serves all five buttons, and the codes 0 to 4 tell them apart.
    findViewById(R.id.btnClose).setOnClickListener(new ApartmentActionListener(this, 0));
    findViewById(R.id.btnSource).setOnClickListener(new ApartmentActionListener(this, 1));
    findViewById(R.id.btnPrev).setOnClickListener(new ApartmentActionListener(this, 2));
    findViewById(R.id.btnNext).setOnClickListener(new ApartmentActionListener(this, 3));
    findViewById(R.id.btnBook).setOnClickListener(new ApartmentActionListener(this, 4));
    // optString yields an empty string rather than null when a key, or the whole extra, is
    // missing.
    JSONObject contacts = MainActivity.parse(getIntent().getStringExtra("contacts"));
    findViewById(R.id.whatsapp).setOnClickListener(
        new ApartmentTextClickListener(this, contacts.optString("whatsapp"), 0));
    findViewById(R.id.telegram).setOnClickListener(
        new ApartmentTextClickListener(this, contacts.optString("telegram"), 1));
  }

  private void setText(int id, String text) {
    ((TextView) findViewById(id)).setText(text);
  }

  /** Показывает фото с номером index в большом окне */
  public void showPhoto(int index) {
    ImageView photo = findViewById(R.id.photo);
    ImageLoader.load(photo, ApiClient.resolveUrl(apartment.photos.get(index)));
    photo.setOnClickListener(new PhotoClickListener(this, index, 1));
  }

  /** Рисует месяц calendar: занятые ночи отмечены цветом */
  public void renderCalendar() {
    setText(R.id.month, new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(calendar.getTime()));
    GridLayout days = findViewById(R.id.days);
    // Clearing first keeps the cells of a previous month from piling up when paging.
    days.removeAllViews();
    // Iterating a clone leaves the shared calendar on day 1. Blank cells before day 1: a Monday
    // (DAY_OF_WEEK 2) gives (2+5)%7 = 0, a Wednesday (4) gives 2, and a Sunday (1) gives 6.
    Calendar day = (Calendar) calendar.clone();
    // неделя начинается с понедельника
    for (int i = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7; i > 0; i--)
      days.addView(new TextView(this));
    // The loop stops once adding a day rolls into the next month, so May yields 31 cells.
    for (int month = day.get(Calendar.MONTH); day.get(Calendar.MONTH) == month; day.add(Calendar.DAY_OF_MONTH, 1)) {
      TextView cell = new TextView(this);
      cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
      cell.setPadding(12, 8, 12, 8);
      // A night is keyed by the yyyy-MM-dd date it starts on, the same strings isFree looks up.
      cell.setBackgroundColor(apartment.busyNights.contains(MainActivity.night(day)) ? BUSY_COLOR : FREE_COLOR);
      days.addView(cell);
    }
  }

  public void openUrl(String url) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
