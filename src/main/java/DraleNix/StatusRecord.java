package DraleNix;

public class StatusRecord {
    private String status = "";
    private String statusText = "";
    private String date = "";
    private String time = "";

    public void clear() {
        status = "";
        statusText = "";
        date = "";
        time = "";
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String s) {
        status = s;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String s) {
        statusText = s;
    }

    public void setDate(String s) {
        date = s;
    }

    public void setTime(String s) {
        time = s;
    }
}
