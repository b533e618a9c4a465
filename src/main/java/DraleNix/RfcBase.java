package DraleNix;

import java.io.FileWriter;
import java.io.IOException;

public class RfcBase {
    protected boolean unicode;
    protected boolean useSoap;
    protected Object owner;
    protected Object context;
    private boolean logPerformance;
    private boolean logRawData;
    private boolean logStructureParse;
    private String recordFile = "";

    public RfcBase(Object owner, Object context) {
        this.owner = owner;
        this.context = context;
    }

    public String config(String setting) {
        return handleParameter(new ConfigEntry(setting));
    }

    public String addConfigEntry(String setting) {
        return config(setting);
    }

    public String setOption(String setting) {
        return config(setting);
    }

    protected String handleParameter(ConfigEntry option) {
        if (option.matches("LogPerformanceData")) {
            if (option.isGet()) {
                return logPerformance ? "True" : "False";
            }
            logPerformance = option.getBoolean();
            return "";
        }
        if (option.matches("LogRawData")) {
            if (option.isGet()) {
                return logRawData ? "True" : "False";
            }
            logRawData = option.getBoolean();
            return "";
        }
        if (option.matches("LogStructureParse")) {
            if (option.isGet()) {
                return logStructureParse ? "True" : "False";
            }
            logStructureParse = option.getBoolean();
            return "";
        }
        if (option.matches("RecordToFile")) {
            if (option.isGet()) {
                return recordFile;
            }
            recordFile = option.getString();
            return "";
        }
        throw new RfcException(-1, "Unknown setting: " + option.getName());
    }

    public void writeText(String text) {
    }

    public void writeStatus(int code, String text) {
    }

    public void writeMessage(String text) {
    }

    public void writeRow(byte[] rowBytes, String rowText, String tableName, String fieldName, boolean[] rawBytes) {
    }

    protected void trace(String text) {
        if (logRawData) {
            writeText(text);
        }
        record(text);
    }

    private void record(String text) {
        if (recordFile.length() == 0) {
            return;
        }
        try (FileWriter w = new FileWriter(recordFile, true)) {
            w.write(text + System.lineSeparator());
        } catch (IOException ex) {
            writeStatus(-1, "Cannot write to " + recordFile + ": " + ex.getMessage());
        }
    }

    public boolean isTimingEnabled() {
        return logPerformance;
    }

    public boolean isLogging() {
        return logPerformance;
    }

    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    public long getTickCount() {
        return System.currentTimeMillis();
    }

    protected void logTiming(String action, String name, long elapsed) {
        String text = action + name + " took " + elapsed + " ms.";
        writeText(text);
        record(text);
    }

    protected void onCallError(int code, String text) {
        throw new RfcException(code, text);
    }

    protected void addFieldDefinition(String structure, String field, int offset, int length, int decimals, char exid) {
        if (logStructureParse) {
            trace(structure + "-" + field + " offset " + offset + " length " + length + " decimals " + decimals + " type " + exid);
        }
    }

    public static int textLength(String s) {
        return s == null ? 0 : s.length();
    }

    public static int lengthOf(String s) {
        return textLength(s);
    }

    public static int parseNumber(String s) {
        if (s == null) {
            return 0;
        }
        s = s.trim();
        int end = 0;
        if (end < s.length() && (s.charAt(0) == '-' || s.charAt(0) == '+')) {
            end++;
        }
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(s.substring(0, end));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static int toInt(String s) {
        return parseNumber(s);
    }

    public static int parseInt(String s) {
        return parseNumber(s);
    }

    public static int compareText(String a, String b) {
        return (a == null ? "" : a).trim().compareToIgnoreCase((b == null ? "" : b).trim());
    }

    public static int compareNames(String a, String b) {
        return compareText(a, b);
    }

    public static int compareName(String a, String b) {
        return compareText(a, b);
    }

    public static int compareLocalName(String a, String b) {
        return compareText(a, b);
    }

    protected final Object lock = new Object();
    private Exception pendingError;

    public static int compareString(String a, String b) {
        return compareText(a, b);
    }

    public int getEncoding() {
        return unicode ? 1 : 0;
    }

    protected void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    protected void waitForStop() {
        sleepMillis(50);
    }

    protected void reportException(Exception ex) {
        pendingError = ex;
    }

    public Exception getPendingError() {
        return pendingError;
    }

    protected void reportProgress() {
        if (Thread.currentThread().isInterrupted()) {
            throw new RfcException(301, "Interrupted.");
        }
    }
}
