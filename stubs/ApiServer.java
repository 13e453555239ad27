/* Стенд-ин сервера приложения: квартиры из stubs/apartments.json, заявки, фото из stubs/photos. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {

  public final JSONObject data;
  public final List<JSONObject> requests = new ArrayList<>();
  public final HttpServer http;

  public ApiServer(int port) throws Exception {
    data = new JSONObject(new String(Files.readAllBytes(new File("stubs/apartments.json").toPath()), StandardCharsets.UTF_8));
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/api/requests", this::request);
    http.createContext("/photos/", this::photo);
    http.start();
  }

  public static void main(String[] args) throws Exception {
    new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8070);
  }

  public String url() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  synchronized void request(HttpExchange ex) throws IOException {
    int status = 200;
    String answer;
    try {
      JSONObject in = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      if (in.getString("action").equals("list")) {
        answer = data.toString();
      } else if (in.getString("action").equals("booking")) {
        JSONArray busy = find(in.getLong("apartmentId")).getJSONArray("busyNights");
        List<String> nights = new ArrayList<>();
        LocalDate end = LocalDate.parse(in.getString("checkout"));
        for (LocalDate d = LocalDate.parse(in.getString("checkin")); d.isBefore(end); d = d.plusDays(1))
          nights.add(d.toString());
        for (int i = 0; i < busy.length(); i++) {
          if (nights.contains(busy.getString(i)))
            status = 409;
        }
        if (status == 409) {
          answer = "{\"error\":\"dates are busy\"}";
        } else {
          requests.add(in);
          nights.forEach(busy::put);
          answer = "{\"ok\":true}";
        }
      } else {
        throw new IllegalArgumentException("unknown action");
      }
    } catch (Exception e) {
      status = 400;
      answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
    }
    send(ex, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
  }

  JSONObject find(long id) throws JSONException {
    JSONArray list = data.getJSONArray("apartments");
    for (int i = 0; i < list.length(); i++) {
      if (list.getJSONObject(i).getLong("id") == id)
        return list.getJSONObject(i);
    }
    throw new IllegalArgumentException("unknown apartment");
  }

  void photo(HttpExchange ex) throws IOException {
    File file = new File("stubs/photos", new File(ex.getRequestURI().getPath()).getName());
    if (file.isFile())
      send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    else
      send(ex, 404, "text/plain", new byte[0]);
  }

  static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }
}
