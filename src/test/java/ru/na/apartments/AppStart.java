package ru.na.apartments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.rental.Apartment;

/** Запускает приложение под Robolectric против сервера из api.server и печатает список (см. README) */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void run() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ScreensTest.waitFor(() -> !main.shownApartments.isEmpty());
    for (Apartment a : main.shownApartments)
      System.out.println("№" + a.number + " " + a.title + ", " + a.price + " ₽, занято: " + a.busyNights);
  }
}
