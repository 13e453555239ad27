/*
 * Holds one apartment's listing data and builds it from a JSON object. Scalar fields use opt
 * getters, so a missing key gives 0, false, NaN for rating or an empty string instead of throwing.
 * Each array key is copied element by element into a list that starts empty.
 * ApartmentItemClickListener writes the same keys back when it passes an apartment to the detail
 * screen.
 */
package app.rental;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Данные квартиры */
public final class Apartment {
  public long apartmentId;
  public int number;
  public String title;
  public String district;
  public String address;

  public String type;

  public int area;
  public int guests;
  public String floor;
  public int price;
  /**
   * NaN when the "rating" key is missing or not numeric; the serializer in
   * ApartmentItemClickListener turns NaN back into an absent key.
   */
  public double rating;
  public int reviewsCount;
  public String badge;
  public boolean hot;
  public String description;
  public String checkin;

  public String checkout;
  public String rentalSource;
  /**
   * The lists are final and filled only by fromJson, so a missing or non-array key leaves them
   * empty rather than null.
   */
  public final ArrayList<String> photos = new ArrayList<>();

  public final ArrayList<String> amenities = new ArrayList<>();
  public final ArrayList<String> rules = new ArrayList<>();
  public final ArrayList<String> busyNights = new ArrayList<>();

  /** Разбирает квартиру из JSON-объекта */
  public static Apartment fromJson(JSONObject o) {
    Apartment a = new Apartment();
    a.apartmentId = o.optLong("id");
    a.number = o.optInt("num");
    a.title = o.optString("title");
    a.district = o.optString("district");

    a.address = o.optString("address");
    a.type = o.optString("type");
    a.area = o.optInt("area");
    a.guests = o.optInt("guests");
    a.floor = o.optString("floor");
    a.price = o.optInt("price");
    a.rating = o.optDouble("rating");
    a.reviewsCount = o.optInt("reviewsCount");
    a.badge = o.optString("badge", "");
    a.hot = o.optBoolean("isHot");
    a.description = o.optString("description");
    a.checkin = o.optString("checkin");
    a.checkout = o.optString("checkout");
    // Filled from the "sutochno" key, not from a key matching the field name; action 1 of
    // ApartmentActionListener opens this value.
    a.rentalSource = o.optString("sutochno");
    JSONArray j = o.optJSONArray("photos");
    if (j != null) {
      for (int i = 0; i < j.length(); i++)
        a.photos.add(j.optString(i));
    }

    JSONArray j2 = o.optJSONArray("amenities");
    if (j2 != null) {
      for (int i = 0; i < j2.length(); i++)
        a.amenities.add(j2.optString(i));
    }
    JSONArray j3 = o.optJSONArray("rules");
    if (j3 != null) {
      for (int i = 0; i < j3.length(); i++)
        a.rules.add(j3.optString(i));
    }
    // ApartmentAdapter matches these strings against today formatted as yyyy-MM-dd, so only
    // entries in exactly that format can mark a night as busy.
    JSONArray j4 = o.optJSONArray("busyNights");
    if (j4 != null) {
      for (int i = 0; i < j4.length(); i++)
        a.busyNights.add(j4.optString(i));
    }
    return a;
  }
}
