/*
 * Connects an App Inventor app to a Google Sheets spreadsheet through two kinds of HTTP GET
 * request: calls to a script URL carrying a func parameter (ReadAll, ReadRecord, Create, UpdateSP,
 * Delete), and gviz CSV queries sent straight to the spreadsheet. Each request block starts a
 * background task with AsynchUtil. That task builds the URL from the current configuration fields,
 * reads the whole response, and then moves to the UI thread with runOnUiThread to fire one result
 * event or ErrorOccurred. Most read results go through the reverse of encodeSymbol, are split into
 * the shared csv table, and are handed to their event as raw text. Storing takes two steps:
 * SetData builds store_url from column and value lists, and StoreData later sends whatever
 * store_url holds.
 */
package com.valrinex.googlespreadsheet;

import android.app.Activity;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.util.AsynchUtil;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Non-visible extension component. All of its state lives in instance fields, so each instance on
 * a form keeps its own configuration, its own pending store_url and its own csv table.
 */
@DesignerComponent(version = 11,
        category = ComponentCategory.EXTENSION,
        description = "<p>Use This Extension For Connect Your App With Google Spreadsheet Database. Developed By Sample Studio. Script Provided By Demo Scripter" +
                "<br><br><a href = \"https://channel-one.example/sample-studio\" target = \"_blank\">Sample Studio Youtube Channel</a>" +
                "<br><br><a href = \"https://channel-two.example/demo-scripter\" target = \"_blank\">Demo Scripter Youtube Channel</a></p>" +
                "<p><b>For Use This Extension You Need This Script:-</b><br><a href = \"https://downloads.example/spreadsheet-script\" target = \"_blank\">Download Script</p>",
        nonVisible = true,
        iconName = "https://images.example/icon.png")
@SimpleObject(external = true)
public class Spreadsheet_Extension extends AndroidNonvisibleComponent {

    /**
     * Designer defaults for the four configuration properties. The public fields below start from
     * these values until a designer property or setter replaces them.
     */
    public static final String SPREADSHEET_ID="Your Spreadsheet ID";
    /**
     * Sent as the SN parameter to the script URL. SHEET_NAME is used for the sheet parameter of
     * the gviz queries.
     */
    public static final String SHEET_NUMBER= "Your Sheet Number";
    public static final String SHEET_NAME = "Your Sheet Name";
    public static final String SCRIPT_URL="Your Script URL";
    private String cn ;
    private String store_pairs= "";
    /**
     * The complete Create request URL that SetData builds and StoreData sends. It is empty until a
     * SetData call encodes at least one pair, and each SetData call resets it to empty first.
     */
    private String store_url = "";
    /**
     * Row-by-column table of the latest text parsed by a post...Text method. Each of those methods
     * clears it first and runs on the UI thread, so it holds only the most recent parsed result.
     * GetCell never touches it.
     */
    private ArrayList<ArrayList<String>> csv =
            new ArrayList<ArrayList<String>>();
    /**
     * Configuration read by the request methods: script_url serves the func calls, sheet_name
     * serves only the gviz queries, and spreadsheet_id serves both kinds of request.
     */
    public String script_url = SCRIPT_URL;
    public String sheet_number = SHEET_NUMBER;
    public String sheet_name = SHEET_NAME;
    public String spreadsheet_id = SPREADSHEET_ID;
    public Activity activity;
    private ComponentContainer container;

    /**
     * Registers with the form through the superclass and keeps the context as an Activity, which
     * every request needs for runOnUiThread.
     */
    public Spreadsheet_Extension(ComponentContainer container) {
        super(container.$form());
        activity = container.$context();
        this.container = container;
    }

    /**
     * URL-encodes one query value with UTF-8 form encoding, so "A B&C" becomes "A+B%26C".
     * String.valueOf turns a null argument into the text null instead of failing. Every Java
     * platform must support UTF-8, so the checked exception is not expected and is only wrapped as
     * unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks the script to delete row rowNumber of sheet sheet_number and reports the result through
     * RowDeleted on the UI thread. The row number is appended as a plain decimal int without
     * encoding.
     */
    @SimpleFunction
    public void DeleteRow(final int rowNumber) {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(new URL(script_url+"?ID="+encode(spreadsheet_id)+"&func=Delete&SN=" + encode(sheet_number) + "&id=" + rowNumber).openStream()));

                    String inputLine;
                    final StringBuilder result = new StringBuilder();

                    // Lines are joined with no separator, so the length check below sees the
                    // response with its line breaks removed.
                    while ((inputLine = in.readLine()) != null){
                        result.append(inputLine);
                    }

                    in.close();

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Success is judged only by the response length. Exactly 4 characters
                            // fires true; any other length, including an empty body, fires false.
                            if (result.toString().length() == 4) {
                                RowDeleted(true);
                            } else {
                                RowDeleted(false);
                            }
                        }
                    });

                } catch (Exception ex) {
                    // On any failure (bad URL, network, I/O) RowDeleted fires false.
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            RowDeleted(false);
                        }
                    });
                }

            }
        });

    }

    /**
     * Fetches the whole sheet through the script's ReadAll function and delivers it through
     * GotAllData, or through ErrorOccurred on failure.
     */
    @SimpleFunction
    public void GetAllData() {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    // script_url and the other fields are read when the background task runs, not
                    // when GetAllData is called.
                    URL url = new URL(script_url+"?ID="+encode(spreadsheet_id)+"&func=ReadAll&SN=" + encode(sheet_number));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line gets its newline back so the post method can split rows on
                        // newlines later.
                        sb.append(line).append("\n");
                    }
                    br.close();

                    String results = sb.toString();
                    // Reverses encodeSymbol across the whole response. For example,
                    // "5plus**3equal**8" becomes "5+3=8".
                    final String decodedSymbols = results.replace("and**","&").replace("plus**","+").replace("hastag**","#").replace("percent**","%").replace("equal**","=");
                    postGetAllDataText(decodedSymbols);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On failure the exception text is delivered through ErrorOccurred, not as data.
                    postError(ex.getMessage() != null?ex.getMessage():ex.toString());
                }
            }
        });
    }
    /**
     * Moves an error text to the UI thread and fires ErrorOccurred there. Every read request sends
     * its exceptions here, while DeleteRow, StoreData and UpdateCell report failure as a false
     * event instead.
     */
    public void postError(final String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorOccurred(error);
            }
        });
    }

    /**
     * On the UI thread, rebuilds csv with one list per line, splitting each line at every comma,
     * then fires GotAllData with the unsplit text. String.split drops trailing empty strings, so
     * "a,b\nc,d\n" gives exactly two rows, [a, b] and [c, d], and a line "a,," gives just [a]. If
     * anything in the loop throws, the event is skipped and the exception is only printed.
     */
    public void postGetAllDataText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                csv.clear();
                try {
                    String[] lines = text.split("\n");
                    for (String line : lines) {
                        String fields[] = line.split(",");
                        csv.add(new ArrayList<String>(Arrays.asList(fields)));
                    }
                    GotAllData(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads the columns named in columnID through a gviz CSV query on sheet_name and fires
     * GotColumn with the decoded text.
     */
    @SimpleFunction
    public void GetColumn(final String columnID) {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sheet is picked by name (sheet_name), whereas the script calls use
                    // sheet_number. columnID is URL-encoded, so "A,C" is sent as "A%2CC".
                    URL url = new URL(System.getProperty("gviz.url", "https://docs.google.com/spreadsheets/d/")+spreadsheet_id+"/gviz/tq?tqx=out:csv&sheet="+encode(sheet_name)+"&tq=SELECT " +encode(columnID));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();

                    String results = sb.toString();
                    final String decodedSymbols = results.replace("and**","&").replace("plus**","+").replace("hastag**","#").replace("percent**","%").replace("equal**","=");
                    // Doubled quotes are removed after decoding, so a line such as "a","" becomes
                    // "a", with the empty field's quotes gone. Single quotes are left in place.
                    postGetColumnText(decodedSymbols
                            .replaceAll("\"\"",""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    postError(ex.getMessage() != null?ex.getMessage():ex.toString());
                }
            }
        });
    }

    /**
     * Parses the text into csv the same way as postGetAllDataText; only the event it fires
     * differs.
     */
    public void postGetColumnText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                csv.clear();
                try {
                    String[] lines = text.split("\n");
                    for (String line : lines) {
                        String fields[] = line.split(",");
                        csv.add(new ArrayList<String>(Arrays.asList(fields)));
                    }
                    GotColumn(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads one column over a row range. With columnID B, from 2 and to 5, the range is B2:B6 and
     * the query selects B.
     */
    @SimpleFunction
    public void GetColumnsWithRange(final String columnID, final int from, final int to) {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    // from is used as given, but to is shifted up by one, so the range covers to -
                    // from + 2 rows (2 to 6 is five rows).
                    URL url = new URL(System.getProperty("gviz.url", "https://docs.google.com/spreadsheets/d/")+spreadsheet_id+"/gviz/tq?tqx=out:csv&sheet="+encode(sheet_name)+"&range="
                            + encode(columnID)+from + ":" + encode(columnID)+(to+1) + "&tq=SELECT " +encode(columnID));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();

                    String results = sb.toString();
                    final String decodedSymbols = results.replace("and**","&").replace("plus**","+").replace("hastag**","#").replace("percent**","%").replace("equal**","=");
                    postGetColumnsWithRangeText(decodedSymbols);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    postError(ex.getMessage() != null?ex.getMessage():ex.toString());
                }
            }
        });
    }


    /**
     * Same parsing into csv as the other post methods, ending with GotColumnsWithRange.
     */
    public void postGetColumnsWithRangeText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                csv.clear();
                try {
                    String[] lines = text.split("\n");
                    for (String line : lines) {
                        String fields[] = line.split(",");
                        csv.add(new ArrayList<String>(Arrays.asList(fields)));
                    }
                    GotColumnsWithRange(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches one cell with a single-cell range whose row is shifted by one, so coloumId A with
     * rowNumber 3 queries A4:A4.
     */
    @SimpleFunction
    public void GetCell(final String coloumId,final int rowNumber) {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(new URL(System.getProperty("gviz.url", "https://docs.google.com/spreadsheets/d/")+spreadsheet_id+"/gviz/tq?tqx=out:csv&sheet="+encode(sheet_name)+"&range=" + encode(coloumId)+(rowNumber+1)+ ":" + encode(coloumId)+(rowNumber+1) +"&tq=SELECT " +encode(coloumId)).openStream()));

                    String inputLine;
                    final StringBuilder result = new StringBuilder();

                    // Lines are joined with no separator, so a response of several lines arrives
                    // as one string.
                    while ((inputLine = in.readLine()) != null){
                        result.append(inputLine);
                    }

                    in.close();

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Every double quote is stripped, not just doubled ones, so a CSV
                            // value "x" becomes x. Decoding here happens on the UI thread, and the
                            // result goes straight to GotCell without filling csv.
                            final String removeQuotes = result.toString().replaceAll("\"","");
                            final String decodedSymbols = removeQuotes.replace("and**","&").replace("plus**","+").replace("hastag**","#").replace("percent**","%").replace("equal**","=");
                            GotCell(decodedSymbols);

                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                    postError(ex.getMessage() != null?ex.getMessage():ex.toString());
                }

            }
        });

    }

    /**
     * Selects columnIds inside a rectangle. With fromColumnID A, toColumnID C, from 2 and to 4,
     * the range is A2:C5, and columnIds such as A,C becomes the SELECT list.
     */
    @SimpleFunction
    public void GetMultipleColumnsWithRange(final String columnIds, final String fromColumnID, final String toColumnID, final int from, final int to) {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(System.getProperty("gviz.url", "https://docs.google.com/spreadsheets/d/")+spreadsheet_id+"/gviz/tq?tqx=out:csv&sheet="+encode(sheet_name)+"&range="
                            +encode(fromColumnID)+ from+":"+encode(toColumnID)+(to+1)+"&tq=SELECT " +encode(columnIds));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();

                    String results = sb.toString();
                    final String decodedSymbols = results.replace("and**","&").replace("plus**","+").replace("hastag**","#").replace("percent**","%").replace("equal**","=");

                    postGetMultipleColumnsWithRangeText(decodedSymbols);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    postError(ex.getMessage() != null?ex.getMessage():ex.toString());
                }
            }
        });
    }

    /**
     * Same parsing into csv as the other post methods, ending with GotMultipleColumnsWithRange.
     */
    public void postGetMultipleColumnsWithRangeText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                csv.clear();
                try {
                    String[] lines = text.split("\n");
                    for (String line : lines) {
                        String fields[] = line.split(",");
                        csv.add(new ArrayList<String>(Arrays.asList(fields)));
                    }
                    GotMultipleColumnsWithRange(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Asks the script's ReadRecord function for row rowNumber of sheet sheet_number and delivers
     * the decoded text through GotOneRow.
     */
    @SimpleFunction
    public void GetOneRow(final int rowNumber) {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(script_url+"?ID="+encode(spreadsheet_id)+"&func=ReadRecord&SN=" + encode(sheet_number) + "&id=" + rowNumber);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();

                    String results = sb.toString();
                    final String decodedSymbols = results.replace("and**","&").replace("plus**","+").replace("hastag**","#").replace("percent**","%").replace("equal**","=");
                    postGetOneRowText(decodedSymbols);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    postError(ex.getMessage() != null?ex.getMessage():ex.toString());
                }
            }
        });
    }

    /**
     * Also rebuilds csv, here from the returned row text, before firing GotOneRow.
     */
    public void postGetOneRowText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                csv.clear();
                try {
                    String[] lines = text.split("\n");
                    for (String line : lines) {
                        String fields[] = line.split(",");
                        csv.add(new ArrayList<String>(Arrays.asList(fields)));
                    }
                    GotOneRow(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }            }
        });

    }

    /**
     * Runs on the caller's thread and sends nothing; it only prepares store_url for a later
     * StoreData call. Calling StoreData first sends whatever the previous SetData left behind, or
     * an empty URL.
     */
    @SimpleFunction(description = "Set Data Before Store")
    public void SetData(YailList coloumns,YailList values) {

        final String[] valuelist = values.toStringArray();
        final String[] columnlist = coloumns.toStringArray();
        String text = "";
        // If the lengths differ, or both lists are empty, store_url is left empty and StoreData
        // fails.
        store_url = "";
        if (columnlist.length==valuelist.length){

            for (int i=0; i<valuelist.length; i++){
                try{
                    // Newlines in names and values become <br> before encoding, so a value "a\nb"
                    // is sent as a%3Cbr%3Eb.
                    text=text+"&"+encode(columnlist[i].replaceAll("\n","<br>"))+"="+encode(valuelist[i].replaceAll("\n","<br>"));
                    // store_url is rebuilt on each pass, so it holds every pair once the loop ends.
                    // It captures script_url, spreadsheet_id and sheet_number as they are now, not
                    // when StoreData runs. Example: columns [Name, Age] and values [Ann, 30] append
                    // "&Name=Ann&Age=30".
                    store_url = script_url+"?ID="+ encode(spreadsheet_id)+"&func=Create&SN="+ encode(sheet_number) + text;
                    store_pairs = text;

                }catch (Exception ex){
                    ex.printStackTrace();
                    // Leaves store_url holding only the pairs encoded before the failing one.
                    return;
                }

            }
        }else{
            // The length mismatch is reported synchronously through ErrorOccurred, not via
            // runOnUiThread, and no request is made.
            ErrorOccurred("Error For Column And Value List Length");
        }


    }

    /**
     * Sends store_url as SetData prepared it and reports the result through DataStored. store_url
     * is read on the background thread when the task runs, not when StoreData is called.
     */
    @SimpleFunction
    public void StoreData() {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(new URL(store_url).openStream()));
                    String inputLine;
                    final StringBuilder result = new StringBuilder();

                    while ((inputLine = in.readLine()) != null)
                        result.append(inputLine);

                    in.close();

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // This check is the reverse of DeleteRow's. A response of exactly 25
                            // characters fires false, and any other length, including an empty
                            // one, fires true.
                            if (result.toString().length() == 25) {
                                DataStored(false);
                            } else {
                                DataStored(true);
                            }
                        }
                    });

                } catch (Exception ex) {
                    // An empty store_url makes new URL throw, which lands here and fires
                    // DataStored(false).
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            DataStored(false);
                        }
                    });
                }
            }
        });

    }

    /**
     * Asks the script's UpdateSP function to set column coloumId of row rowNumber to value. The
     * column and value are URL-encoded; the row number is not.
     */
    @SimpleFunction
    public void UpdateCell(final int rowNumber,final String coloumId,final String value) {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(new URL(script_url+"?ID="+encode(spreadsheet_id)+"&func=UpdateSP&SN=" + encode(sheet_number) + "&id=" + rowNumber+"&CN="+encode(coloumId)+"&UpdateRecord="+encode(value)).openStream()));

                    String inputLine;
                    final StringBuilder result = new StringBuilder();

                    while ((inputLine = in.readLine()) != null){
                        result.append(inputLine);
                    }

                    in.close();

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Same length rule as DeleteRow: only a response of exactly 4
                            // characters counts as success.
                            if (result.toString().length() == 4) {
                                CellUpdated(true);
                            } else {
                                CellUpdated(false);
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            CellUpdated(false);
                        }
                    });
                }

            }
        });
    }

    /**
     * Counts the lines a gviz query returns for columnID and reports that count as a string
     * through GotColumnLenght. No symbol decoding is applied, because only the line count leaves
     * this method.
     */
    @SimpleFunction
    public void GetColumnLenght(final String columnID) {
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(System.getProperty("gviz.url", "https://docs.google.com/spreadsheets/d/")+spreadsheet_id+"/gviz/tq?tqx=out:csv&sheet="+encode(sheet_name)+"&tq=SELECT " +encode(columnID));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();

                    // Removing doubled quotes does not change the number of lines counted later.
                    String results = sb.toString().replaceAll("\"\"","");
                    postGetColumnLenghtText(results);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    postError(ex.getMessage() != null?ex.getMessage():ex.toString());
                }
            }
        });

    }

    public void postGetColumnLenghtText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                csv.clear();
                try {
                    // Example: "x\ny\nz\n" gives 3. An empty response still yields 1, because
                    // splitting an empty string returns one empty element.
                    String[] lines = text.split("\n");
                    for (String line : lines) {
                        String fields[] = line.split(",");
                        csv.add(new ArrayList<String>(Arrays.asList(fields)));
                    }
                    // The length is the number of newline-separated lines, whatever they hold.
                    GotColumnLenght(String.valueOf(csv.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * A pure string transform with no network access, and it throws NullPointerException on a null
     * input. Its markers are exactly the ones the read paths turn back into symbols, so "a+b=c"
     * becomes "aplus**bequal**c". SetData and UpdateCell do not apply it on their own.
     */
    @SimpleFunction(description = "Use This Block When You Stored Data Or Update Cell In Google Spreadsheet. it encode some spacial symbol like:  (& to and**), (+ to plus**), (= to equal**), (# to hastag**), (% to percent**)")
    public String encodeSymbol(String inputText) {
        String text = inputText;
        text = text.replace("&","and**");
        text = text.replace("+","plus**");
        text = text.replace("#","hastag**");
        text = text.replace("%","percent**");
        text = text.replace("=","equal**");

        return text;
    }

    /**
     * Setters only store the new value. Requests built afterwards use it, while a store_url
     * already built by SetData keeps the old values.
     */
    @DesignerProperty(editorType = "string",defaultValue = SCRIPT_URL)
    @SimpleProperty
    public void ScriptURL(String new_script_url) {
        script_url = new_script_url;
    }

    /**
     * Used in both kinds of request: URL-encoded as the ID parameter for the script, and inserted
     * without encoding into the gviz URL path.
     */
    @DesignerProperty(editorType = "string",defaultValue = SPREADSHEET_ID)
    @SimpleProperty
    public void SpreadsheetID(String sheet_id) {
        spreadsheet_id = sheet_id;
    }

    @DesignerProperty(editorType = "string",defaultValue = SHEET_NUMBER)
    @SimpleProperty
    public void SheetNumber(String new_sheet_number) {
        sheet_number = new_sheet_number;
    }

    /**
     * Used only by the gviz queries, where it is URL-encoded as the sheet parameter.
     */
    @DesignerProperty(editorType = "string",defaultValue = SHEET_NAME)
    @SimpleProperty
    public void SheetName(String new_sheet_name) {
        sheet_name = new_sheet_name;

    }

    @SimpleProperty
    public String SpreadsheetID() {
        return spreadsheet_id;
    }

    @SimpleProperty
    public String SheetNumber() {
        return sheet_number;
    }

    @SimpleProperty
    public String ScriptURL() {
        return script_url;
    }

    @SimpleProperty
    public String SheetName() {
        return sheet_name;
    }


    /**
     * Each event method passes its argument to EventDispatcher under its own name. The request
     * methods call them on the UI thread; the one exception is SetData, which calls ErrorOccurred
     * on the caller's thread.
     */
    @SimpleEvent
    public void DataStored(boolean isdataStored) {
        EventDispatcher.dispatchEvent(this, "DataStored", isdataStored);
    }

    @SimpleEvent
    public void RowDeleted(boolean isRowDeleted) {
        EventDispatcher.dispatchEvent(this, "RowDeleted", isRowDeleted);
    }

    @SimpleEvent
    public void GotAllData(String alldata) {
        EventDispatcher.dispatchEvent(this, "GotAllData", alldata);
    }

    @SimpleEvent
    public void GotColumn(String columns) {
        EventDispatcher.dispatchEvent(this, "GotColumn", columns);
    }

    @SimpleEvent
    public void GotColumnsWithRange(String columns) {
        EventDispatcher.dispatchEvent(this, "GotColumnsWithRange", columns);
    }

    @SimpleEvent
    public void GotMultipleColumnsWithRange(String multipleColumns) {
        EventDispatcher.dispatchEvent(this, "GotMultipleColumnsWithRange", multipleColumns);
    }

    @SimpleEvent
    public void GotOneRow(String text) {
        EventDispatcher.dispatchEvent(this, "GotOneRow", text);
    }

    /**
     * The count arrives as a decimal string, not as a number.
     */
    @SimpleEvent
    public void GotColumnLenght(String columnlenght) {
        EventDispatcher.dispatchEvent(this, "GotColumnLenght", columnlenght);
    }


    @SimpleEvent
    public void CellUpdated(boolean isUpdated) {
        EventDispatcher.dispatchEvent(this, "CellUpdated", isUpdated);
    }

    /**
     * Receives either the exception message (or the exception's toString when the message is null)
     * from postError, or the length-mismatch text from SetData.
     */
    @SimpleEvent
    public void ErrorOccurred(String error) {
        EventDispatcher.dispatchEvent(this, "ErrorOccurred", error);
    }

    /**
     * Receives the whole response with every double quote removed and the symbols decoded.
     */
    @SimpleEvent
    public void GotCell(String value) {
        EventDispatcher.dispatchEvent(this, "GotCell", value);
    }
}
