/*
 * Robolectric tests that drive the three screens through clicks and date dialogs against one
 * ApiServer. The server is started on a free port the first time main() runs, and its URL is
 * published through the api.server system property. The helpers chain: main starts MainActivity
 * and waits for the list, open taps a row and builds ApartmentActivity from the intent that
 * started, and book taps the book button there. The server and its in-memory data live in a static
 * field for the whole run, so bookings and edits made by one test persist into later ones.
 */
package ru.na.apartments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.rental.ApiClient;
import stubs.ApiServer;

/** Экраны приложения против стенд-ина сервера, общего для всех тестов */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  static ApiServer server;

  static MainActivity main() throws Exception {
    if (server == null) {
      // Port 0 lets the system choose a free port, and url() reports the one chosen.
      server = new ApiServer(0);
      System.setProperty("api.server", server.url());
    }
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The list arrives from a background thread, so the activity is not ready when setup returns.
    waitFor(() -> !main.shownApartments.isEmpty());
    return main;
  }

  /** Ждёт условия, прокручивая главный поток */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // At most 500 rounds of 10 ms, about five seconds; idling the main looper runs whatever
    // runOnUiThread posted from other threads.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Fails the test when the condition never came true in time.
    assertTrue(done.getAsBoolean());
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static String badge(MainActivity main, int index) {
    // Rows are fetched straight from the adapter with no view to reuse, without relying on the
    // ListView to lay them out.
    View row = main.adapter.getView(index, null, main.findViewById(R.id.list));
    return ((TextView) row.findViewById(R.id.badge)).getText().toString();
  }

  /** Нажимает на поле id и возвращает экран, который оно открыло */
  static Intent click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    // Returns null when the click started no activity, which callDialsContactsPhone checks.
    return shadowOf(activity).getNextStartedActivity();
  }

  /** Выбирает дату в диалоге, который открывает нажатие на поле id */
  static void pick(Activity activity, int id, int year, int month, int day) {
    activity.findViewById(id).performClick();
    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Months are zero-based, so 4 in the tests below means May.
    dialog.updateDate(year, month, day);
    dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Карточка квартиры, открытая нажатием на строку списка */
  static ApartmentActivity open(int index) throws Exception {
    MainActivity main = main();
    ((ListView) main.findViewById(R.id.list)).performItemClick(null, index, index);
    // Building from the started intent hands the card the same extras the row click put into it.
    return Robolectric.buildActivity(ApartmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
  }

  /** Форма бронирования, открытая с карточки квартиры */
  static BookingActivity book(int index) throws Exception {
    return Robolectric.buildActivity(BookingActivity.class, click(open(index), R.id.btnBook)).setup().get();
  }

  static void send(BookingActivity form, String name, String phone) {
    form.nameInput.setText(name);
    form.phoneInput.setText(phone);
    form.findViewById(R.id.btnSend).performClick();
  }

  // Список

  @Test
  public void listShowsEveryApartmentWithPhotoPriceAndBadge() throws Exception {
    MainActivity main = main();
    // No dates are picked yet, so the filter shows every apartment the server sent.
    assertEquals(3, main.shownApartments.size());
    View row = main.adapter.getView(0, null, main.findViewById(R.id.list));
    assertEquals("2 500 ₽/ночь", ((TextView) row.findViewById(R.id.price)).getText().toString());
    assertEquals(main.getString(R.string.free_today), badge(main, 0));
    ImageView photo = row.findViewById(R.id.photo);
    // The thumbnail loads asynchronously, so the test waits for it.
    waitFor(() -> photo.getDrawable() != null);
  }

  /** Адреса сервера по очереди: ни один не отвечает, затем отвечает второй */
  @Test
  public void deadAddressesAreSkipped() throws Exception {
    // Runs first so the shared server exists and its URL is known before the addresses are
    // changed.
    main();
    // Every address now points at port 1 on loopback, where the test expects connections to fail.
    java.util.Arrays.fill(ApiClient.SERVER_URLS, "http://127.0.0.1:1");
    try {
      MainActivity dead = Robolectric.buildActivity(MainActivity.class).setup().get();
      waitFor(() -> dead.getString(R.string.no_server).equals(getTextOfLatestToast()));
      assertTrue(dead.shownApartments.isEmpty());
      // Only the second address works now; with currentServer reset to 0, the client has to skip
      // the first address and settle on index 1, and resolveUrl then builds photo URLs from it.
      ApiClient.SERVER_URLS[1] = server.url();
      ApiClient.currentServer = 0;
      main();
      assertEquals(1, ApiClient.currentServer);
      assertEquals(server.url() + "/photos/1a.png", ApiClient.resolveUrl("/photos/1a.png"));
    } finally {
      // Restores every address even on failure, since SERVER_URLS is static and later tests need
      // the server.
      java.util.Arrays.fill(ApiClient.SERVER_URLS, server.url());
    }
  }

  /**
   * Posts a booking without a name or phone straight to the server and returns only the status
   * string.
   */
  static String booking(int id, String checkin, String checkout) throws Exception {
    return ApiClient.postRequest(new JSONObject("{\"action\":\"booking\",\"apartmentId\":" + id
        + ",\"checkin\":\"" + checkin + "\",\"checkout\":\"" + checkout + "\"}"))[0];
  }

  @Test
  public void datesLeaveOnlyApartmentsFreeOnThoseNights() throws Exception {
    MainActivity main = main();
    // A check-out picked before any check-in gives the pick_in_first toast; after that, a
    // check-out equal to the check-in is refused.
    pick(main, R.id.searchOut, 2030, 4, 12);
    assertEquals(main.getString(R.string.pick_in_first), getTextOfLatestToast());
    pick(main, R.id.searchIn, 2030, 4, 10);
    pick(main, R.id.searchOut, 2030, 4, 10);
    assertEquals(main.getString(R.string.date_out_after_in), getTextOfLatestToast());
    // The nights of 10 and 11 May 2030 leave two apartments, the first with id 2.
    pick(main, R.id.searchOut, 2030, 4, 12);
    assertEquals(2, main.shownApartments.size());
    assertEquals(2, main.shownApartments.get(0).apartmentId);
    assertEquals("Свободна 10.05–12.05", badge(main, 0));
  }

  @Test
  public void resetShowsAllAgain() throws Exception {
    MainActivity main = main();
    main.findViewById(R.id.btnReset).performClick();
    assertEquals(main.getString(R.string.pick_dates), getTextOfLatestToast());
    pick(main, R.id.searchIn, 2030, 4, 11);
    pick(main, R.id.searchOut, 2030, 4, 13);
    assertEquals(1, main.shownApartments.size());
    main.findViewById(R.id.btnReset).performClick();
    // A second reset clears the dates, so all three apartments return and the field shows its
    // search_in text again.
    assertEquals(3, main.shownApartments.size());
    assertEquals(main.getString(R.string.search_in), text(main, R.id.searchIn));
  }

  @Test
  public void callDialsContactsPhone() throws Exception {
    MainActivity main = main();
    Intent dial = click(main, R.id.btnCall);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:+79001234567", dial.getDataString());
    main.phone = "";
    // With an empty phone, nothing is dialed and a no_phone toast appears.
    assertEquals(null, click(main, R.id.btnCall));
    assertEquals(main.getString(R.string.no_phone), getTextOfLatestToast());
  }

  // Карточка квартиры

  @Test
  public void rowOpensThatApartmentWithDetails() throws Exception {
    ApartmentActivity activity = open(0);
    assertEquals("Студия · 28 м² · до 2 гостей · этаж 4/9", text(activity, R.id.specs));
    assertEquals("★ 4.8 · 37 отзывов", text(activity, R.id.rating));
    assertTrue(text(activity, R.id.info).contains("выезд до 12:00\n\nУдобства: Wi-Fi, Кондиционер"));
    // Removing rating from the third apartment in the shared server data checks that a card still
    // opens without it. open refetches the list, and the change stays for later tests.
    server.data.getJSONArray("apartments").getJSONObject(2).remove("rating");
    assertEquals("№3 · Однушка у вокзала", text(open(2), R.id.title));
  }

  @Test
  public void thumbnailsSwitchThePhoto() throws Exception {
    ApartmentActivity activity = open(0);
    ImageView photo = activity.findViewById(R.id.photo);
    ((ViewGroup) activity.findViewById(R.id.photos)).getChildAt(1).performClick();
    // The assertion relies on the image view's tag holding the URL last requested for it.
    assertEquals(ApiClient.resolveUrl("photos/1b.png"), photo.getTag());
    waitFor(() -> photo.getDrawable() != null);
    photo.performClick();
    assertEquals("Фото 2 из 2", getTextOfLatestToast());
  }

  @Test
  public void monthsPageWithBusyNightsMarked() throws Exception {
    ApartmentActivity activity = open(0);
    Calendar now = Calendar.getInstance();
    // One tap for each month from the current one up to May 2030 inclusive: starting in January
    // 2030 that is five taps, landing on June if each tap moves one month, and the prev tap then
    // returns to May.
    for (int i = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH); i <= 2030 * 12 + Calendar.MAY; i++)
      activity.findViewById(R.id.btnNext).performClick();
    activity.findViewById(R.id.btnPrev).performClick();
    assertTrue(text(activity, R.id.month).endsWith(" 2030"));
    ViewGroup days = activity.findViewById(R.id.days);
    // The 31 days are the last cells after the leading blanks, so the blank count is whatever
    // remains.
    int first = days.getChildCount() - 31; // в мае 31 день
    for (int day = 1; day <= 31; day++) {
      TextView cell = (TextView) days.getChildAt(first + day - 1);
      assertEquals(String.valueOf(day), cell.getText().toString());
      // Only the nights of the 10th and 11th are expected to be busy for the first apartment.
      assertEquals(day == 10 || day == 11 ? ApartmentActivity.BUSY_COLOR : ApartmentActivity.FREE_COLOR,
          ((ColorDrawable) cell.getBackground()).getColor());
    }
  }

  @Test
  public void buttonsOpenLinksBookingAndClose() throws Exception {
    ApartmentActivity activity = open(0);
    Intent source = click(activity, R.id.btnSource);
    assertEquals(Intent.ACTION_VIEW + " https://rent.example/12", source.getAction() + " " + source.getDataString());
    assertEquals("https://wa.me/79001234567", click(activity, R.id.whatsapp).getDataString());
    assertEquals("https://t.me/na_apartments", click(activity, R.id.telegram).getDataString());
    Intent book = click(activity, R.id.btnBook);
    assertEquals(BookingActivity.class.getName(), book.getComponent().getClassName());
    // The card forwards its own json extra to the booking form unchanged.
    assertEquals(activity.getIntent().getStringExtra("json"), book.getStringExtra("json"));
    activity.findViewById(R.id.btnClose).performClick();
    assertTrue(activity.isFinishing());
  }

  // Бронирование

  @Test
  public void bookingDatesArePickedAndBusyNightsBlockSending() throws Exception {
    BookingActivity form = book(0);
    View warning = form.findViewById(R.id.warning);
    // Picking check-in moves check-out to the next day, as the following assertion shows.
    pick(form, R.id.dateIn, 2030, 4, 10);
    assertEquals("10.05.2030 11.05.2030", text(form, R.id.dateIn) + " " + text(form, R.id.dateOut));
    assertEquals(View.VISIBLE, warning.getVisibility());
    assertFalse(form.findViewById(R.id.btnSend).isEnabled());
    // A check-out equal to the check-in is refused with a toast.
    pick(form, R.id.dateOut, 2030, 4, 10);
    assertEquals(form.getString(R.string.date_out_after_in), getTextOfLatestToast());
    pick(form, R.id.dateIn, 2030, 4, 12);
    assertEquals("12.05.2030 13.05.2030", text(form, R.id.dateIn) + " " + text(form, R.id.dateOut));
    assertEquals(View.GONE, warning.getVisibility());
    assertTrue(form.findViewById(R.id.btnSend).isEnabled());
  }

  @Test
  public void nameAndFullPhoneAreRequiredAndCloseFinishes() throws Exception {
    BookingActivity form = book(0);
    // A missing name and a phone without the full number both give form_fill, and the send button
    // stays enabled because nothing was sent.
    send(form, "", "+7 900 111-22-33");
    assertEquals(form.getString(R.string.form_fill), getTextOfLatestToast());
    send(form, "Анна", "111-22-33");
    assertEquals(form.getString(R.string.form_fill), getTextOfLatestToast());
    assertTrue(form.findViewById(R.id.btnSend).isEnabled());
    form.findViewById(R.id.btnClose).performClick();
    assertTrue(form.isFinishing());
  }

  @Test
  public void requestReachesServerAndNightsShowBusy() throws Exception {
    // The third apartment, with the default stay of tonight only.
    BookingActivity form = book(2);
    send(form, "Анна", "+7 900 111-22-33");
    waitFor(form::isFinishing);
    assertEquals(form.getString(R.string.booking_sent), getTextOfLatestToast());
    JSONObject request = server.requests.get(server.requests.size() - 1);
    assertEquals(3, request.getLong("apartmentId"));
    // The default check-in is today, in the server's night format.
    assertEquals(MainActivity.night(Calendar.getInstance()), request.getString("checkin"));
    // A fresh main screen refetches the list, in which the server has now marked tonight busy.
    assertEquals(form.getString(R.string.busy_today), badge(main(), 2));
  }

  /** Сервер отказывает в занятых ночах (ночь выезда не занята) и в неизвестной квартире */
  @Test
  public void refusedRequestReportsFailure() throws Exception {
    BookingActivity form = book(1);
    // другой гость занял эти ночи после загрузки списка
    assertEquals("200", booking(2, "2030-06-01", "2030-06-02"));
    // Month 5 is June, and check-out follows to 2 June.
    pick(form, R.id.dateIn, 2030, 5, 1);
    send(form, "Анна", "+7 900 111-22-33");
    // The send button stays disabled while the request is under way.
    assertFalse(form.findViewById(R.id.btnSend).isEnabled());
    waitFor(() -> form.getString(R.string.booking_failed).equals(getTextOfLatestToast()));
    assertTrue(form.findViewById(R.id.btnSend).isEnabled());
    assertFalse(form.isFinishing());
    // A booking from 2 June succeeds, since the earlier check-out day was not stored as busy.
    assertEquals("200", booking(2, "2030-06-02", "2030-06-03"));
    // An unknown apartment id gives 400.
    assertEquals("400", booking(9, "2030-06-05", "2030-06-06"));
  }
}
