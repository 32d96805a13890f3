/*
 * Stands in for Google's two servers that Spreadsheet_Extension calls, which can't be had here: the
 * Apps Script web app behind its ScriptURL, and a spreadsheet's gviz CSV query endpoint. It listens
 * on a loopback port and holds one spreadsheet in memory; every answer is computed from that data.
 */
package sheets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SheetsServer {
  /** The script's answer to a request it can't carry out: 25 characters, as StoreData reads failure. */
  public static final String FAILURE = "Error: request not served";
  private static final String SCRIPT_PATH = "/exec";
  private static final String GVIZ_PATH = "/spreadsheets/d/";
  private static final Pattern RANGE = Pattern.compile("([A-Z]+)(-?\\d+):([A-Z]+)(-?\\d+)");

  private final String spreadsheetId;
  /** Sheet name to rows, in the sheets' order; a sheet's first row is its header. */
  private final Map<String, List<List<String>>> sheets = new LinkedHashMap<>();
  private ServerSocket socket;
  private Thread acceptor;

  public SheetsServer(String spreadsheetId) {
    this.spreadsheetId = spreadsheetId;
  }

  /** Adds a sheet, numbered after those already added: its header, then its rows. */
  public synchronized void addSheet(String name, List<String> header, List<?>... rows) {
    List<List<String>> sheet = new ArrayList<>();
    sheet.add(new ArrayList<>(header));
    for (List<?> row : rows) {
      List<String> cells = new ArrayList<>();
      for (Object cell : row) {
        cells.add(String.valueOf(cell));
      }
      sheet.add(cells);
    }
    sheets.put(name, sheet);
  }

  /** A copy of the sheet's rows, header first. */
  public synchronized List<List<String>> rows(String name) {
    List<List<String>> copy = new ArrayList<>();
    for (List<String> row : sheets.get(name)) {
      copy.add(new ArrayList<>(row));
    }
    return copy;
  }

  /** Listens on the loopback port given, or on a free one for 0. */
  public void start(int port) throws IOException {
    socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    acceptor = new Thread(() -> {
      while (!socket.isClosed()) {
        try (Socket client = socket.accept()) {
          serve(client);
        } catch (IOException e) {
          // The socket closed, or the client went away: wait for the next one.
        }
      }
    }, "sheets-server");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  /**
   * Returns once the port takes no more connections: an accept already under way can still take
   * one until its thread ends.
   */
  public void stop() throws IOException, InterruptedException {
    socket.close();
    acceptor.join();
  }

  public String scriptUrl() {
    return "http://127.0.0.1:" + socket.getLocalPort() + SCRIPT_PATH;
  }

  /** The base that the gviz query URLs start with, before the spreadsheet id. */
  public String gvizUrl() {
    return "http://127.0.0.1:" + socket.getLocalPort() + GVIZ_PATH;
  }

  private void serve(Socket client) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
    String requestLine = in.readLine();
    for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
      // Headers are not needed.
    }
    int status = 200;
    String body;
    // The target is read between the first and the last space, since a query may hold a raw space.
    String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
    int question = target.indexOf('?');
    String path = question < 0 ? target : target.substring(0, question);
    Map<String, String> query = parseQuery(question < 0 ? "" : target.substring(question + 1));
    synchronized (this) {
      if (path.equals(SCRIPT_PATH)) {
        body = script(query);
      } else if (path.equals(GVIZ_PATH + spreadsheetId + "/gviz/tq")) {
        body = gviz(query);
        if (body == null) {
          status = 400;
          body = "Invalid query: no such sheet, column or range";
        }
      } else {
        status = 404;
        body = "Not found: " + path;
      }
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    OutputStream out = client.getOutputStream();
    out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: text/plain; charset=utf-8\r\n"
        + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    out.write(bytes);
    out.flush();
  }

  private static Map<String, String> parseQuery(String query) {
    Map<String, String> values = new LinkedHashMap<>();
    for (String pair : query.split("&")) {
      if (!pair.isEmpty()) {
        int equals = pair.indexOf('=');
        String name = equals < 0 ? pair : pair.substring(0, equals);
        String value = equals < 0 ? "" : pair.substring(equals + 1);
        values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  /** The Apps Script web app: the sheet is picked by its number, a row by its place under the header. */
  private String script(Map<String, String> query) {
    List<List<String>> sheet = spreadsheetId.equals(query.get("ID")) ? sheetByNumber(query.get("SN")) : null;
    if (sheet == null) {
      return FAILURE;
    }
    String func = String.valueOf(query.get("func"));
    if (func.equals("ReadAll")) {
      StringBuilder all = new StringBuilder();
      for (List<String> row : sheet) {
        all.append(String.join(",", row)).append('\n');
      }
      return all.toString();
    }
    if (func.equals("Create")) {
      List<String> header = sheet.get(0);
      String[] row = new String[header.size()];
      Arrays.fill(row, "");
      for (Map.Entry<String, String> value : query.entrySet()) {
        if (!Arrays.asList("ID", "func", "SN").contains(value.getKey())) {
          int column = header.indexOf(value.getKey());
          if (column < 0) {
            return FAILURE;
          }
          row[column] = value.getValue();
        }
      }
      sheet.add(new ArrayList<>(Arrays.asList(row)));
      return "Success";
    }
    int id = parseInt(query.get("id"));
    if (id < 1 || id >= sheet.size()) {
      return FAILURE;
    }
    List<String> row = sheet.get(id);
    switch (func) {
      case "ReadRecord":
        return String.join(",", row);
      case "UpdateSP":
        int column = columnIndex(String.valueOf(query.get("CN")));
        if (column < 0 || column >= sheet.get(0).size()) {
          return FAILURE;
        }
        while (row.size() <= column) {
          row.add("");
        }
        row.set(column, String.valueOf(query.get("UpdateRecord")));
        return "Done";
      case "Delete":
        sheet.remove(id);
        return "Done";
      default:
        return FAILURE;
    }
  }

  /** The gviz CSV query: the selected columns of the rows in the range, each cell quoted; null when the query can't be answered. */
  private String gviz(Map<String, String> query) {
    List<List<String>> sheet = sheets.get(query.get("sheet"));
    String select = String.valueOf(query.get("tq"));
    if (sheet == null || !select.startsWith("SELECT ")) {
      return null;
    }
    int firstColumn = 0;
    int lastColumn = sheet.get(0).size() - 1;
    int firstRow = 1;
    int lastRow = sheet.size();
    if (query.containsKey("range")) {
      Matcher range = RANGE.matcher(query.get("range"));
      if (!range.matches()) {
        return null;
      }
      firstColumn = columnIndex(range.group(1));
      lastColumn = Math.min(lastColumn, columnIndex(range.group(3)));
      firstRow = Math.max(firstRow, Integer.parseInt(range.group(2)));
      lastRow = Math.min(lastRow, Integer.parseInt(range.group(4)));
    }
    List<Integer> columns = new ArrayList<>();
    for (String letters : select.substring("SELECT ".length()).split(",")) {
      int column = columnIndex(letters.trim());
      if (column < firstColumn || column > lastColumn) {
        return null;
      }
      columns.add(column);
    }
    StringBuilder csv = new StringBuilder();
    for (int rowNumber = firstRow; rowNumber <= lastRow; rowNumber++) {
      List<String> row = sheet.get(rowNumber - 1);
      List<String> cells = new ArrayList<>();
      for (int column : columns) {
        String cell = column < row.size() ? row.get(column) : "";
        cells.add("\"" + cell.replace("\"", "\"\"") + "\"");
      }
      csv.append(String.join(",", cells)).append('\n');
    }
    return csv.toString();
  }

  private List<List<String>> sheetByNumber(String number) {
    int index = parseInt(number) - 1;
    return index >= 0 && index < sheets.size() ? new ArrayList<>(sheets.values()).get(index) : null;
  }

  /** A column's index from its letters, A being 0; -1 for anything else. */
  private static int columnIndex(String letters) {
    int index = 0;
    for (char letter : letters.toCharArray()) {
      if (letter < 'A' || letter > 'Z') {
        return -1;
      }
      index = index * 26 + (letter - 'A' + 1);
    }
    return index - 1;
  }

  private static int parseInt(String text) {
    try {
      return Integer.parseInt(String.valueOf(text));
    } catch (NumberFormatException e) {
      return -1;
    }
  }
}
