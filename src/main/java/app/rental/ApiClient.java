package app.rental;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Клиент сервера.
 * Хранит список адресов сервера и переключается на резервный,
 * если текущий не отвечает.
 */
public abstract class ApiClient {

  /** Адреса сервера по порядку: основной домен, внешний IP, адрес в локальной сети */
  public static final String[] SERVER_URLS = { "https://booking-api.example",
      "https://203.0.113.10:8070", "https://192.168.1.2:8070" };

  static {
    // адрес из настройки api.server заменяет все адреса (тесты, запуск со стенд-ином)
    String server = System.getProperty("api.server");
    if (server != null)
      java.util.Arrays.fill(SERVER_URLS, server);
  }

  // индекс адреса, который последним ответил (общий для всех запросов)

  public static volatile int currentServer = 0;

  /**
   * Отправляет JSON-запрос на сервер и возвращает код ответа и тело,
   * или null, если ни один адрес не ответил
   */
  public static String[] postRequest(JSONObject body) {
    String[] best = null;
    int start = currentServer;

    for (int attempt = 0; attempt < SERVER_URLS.length; attempt++) {

      // начинаем с удачного прошлого адреса и переходим к запасным

      String base = SERVER_URLS[(start + attempt) % SERVER_URLS.length];

      HttpURLConnection conn = null;
      try {
        URL url = new URL(base + "/api/requests");
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type",

            "application/json; charset=utf-8");
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        os.write(body.toString().getBytes(StandardCharsets.UTF_8));

        os.close();

        best = readResponse(conn);
      } catch (Exception e) {
        // адрес не отвечает - пробуем следующий
      } finally {
        if (conn != null)
          conn.disconnect();
      }

      if (best != null) {
        currentServer = (start + attempt) % SERVER_URLS.length;
        break;
      }
    }
    return best;
  }

  public static String[] readResponse(HttpURLConnection conn)
      throws IOException {
    int status = conn.getResponseCode();
    InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
    if (is == null)
      is = new java.io.ByteArrayInputStream(new byte[0]);
    Scanner sc = new Scanner(is, "UTF-8").useDelimiter("\\A");
    String text = sc.hasNext() ? sc.next() : "";
    sc.close();
    return new String[] { String.valueOf(status), text };
  }

  /**
   * Превращает ссылку на фото в полный адрес. Относительные адреса
   * достраиваются к текущему рабочему адресу сервера.
   */
  public static String resolveUrl(String path) {
    if (path == null)
      return null;
    if (path.startsWith("http://") || path.startsWith("https://"))
      return path;
    String base = SERVER_URLS[currentServer];
    if (path.startsWith("/"))
      path = path.substring(1);
    return base + "/" + path;
  }
}
