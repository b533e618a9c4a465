package DraleNix;

public class ControlRecord {
    private final String[] values = new String[36];

    public ControlRecord() {
        clear();
    }

    public void clear() {
        java.util.Arrays.fill(values, "");
    }

    private void put(int i, String s) {
        values[i] = s == null ? "" : s;
    }

    public String getTabnam() {
        return values[0];
    }

    public void setTabnam(String s) {
        put(0, s);
    }

    public void setTableName(String s) {
        put(0, s);
    }

    public String getMandt() {
        return values[1];
    }

    public void setMandt(String s) {
        put(1, s);
    }

    public void setClientNumber(String s) {
        put(1, s);
    }

    public String getDocnum() {
        return values[2];
    }

    public void setDocnum(String s) {
        put(2, s);
    }

    public void setDocNumber(String s) {
        put(2, s);
    }

    public String getDocrel() {
        return values[3];
    }

    public void setDocrel(String s) {
        put(3, s);
    }

    public void setDocRelease(String s) {
        put(3, s);
    }

    public String getStatus() {
        return values[4];
    }

    public void setStatus(String s) {
        put(4, s);
    }

    public String getDirect() {
        return values[5];
    }

    public void setDirect(String s) {
        put(5, s);
    }

    public void setDirection(String s) {
        put(5, s);
    }

    public String getOutmod() {
        return values[6];
    }

    public void setOutmod(String s) {
        put(6, s);
    }

    public void setOutputMode(String s) {
        put(6, s);
    }

    public String getExprss() {
        return values[7];
    }

    public void setExprss(String s) {
        put(7, s);
    }

    public void setExpressFlag(String s) {
        put(7, s);
    }

    public String getTest() {
        return values[8];
    }

    public void setTest(String s) {
        put(8, s);
    }

    public void setTestFlag(String s) {
        put(8, s);
    }

    public String getIdoctyp() {
        return values[9];
    }

    public void setIdoctyp(String s) {
        put(9, s);
    }

    public void setIdocType(String s) {
        put(9, s);
    }

    public String getCimtyp() {
        return values[10];
    }

    public void setCimtyp(String s) {
        put(10, s);
    }

    public void setCimType(String s) {
        put(10, s);
    }

    public String getMestyp() {
        return values[11];
    }

    public void setMestyp(String s) {
        put(11, s);
    }

    public void setMessageType(String s) {
        put(11, s);
    }

    public String getMescod() {
        return values[12];
    }

    public void setMescod(String s) {
        put(12, s);
    }

    public void setMessageCode(String s) {
        put(12, s);
    }

    public String getMesfct() {
        return values[13];
    }

    public void setMesfct(String s) {
        put(13, s);
    }

    public void setMessageFunction(String s) {
        put(13, s);
    }

    public String getStd() {
        return values[14];
    }

    public void setStd(String s) {
        put(14, s);
    }

    public void setStandard(String s) {
        put(14, s);
    }

    public String getStdvrs() {
        return values[15];
    }

    public void setStdvrs(String s) {
        put(15, s);
    }

    public void setStandardVersion(String s) {
        put(15, s);
    }

    public String getStdmes() {
        return values[16];
    }

    public void setStdmes(String s) {
        put(16, s);
    }

    public void setStandardMessage(String s) {
        put(16, s);
    }

    public String getSndpor() {
        return values[17];
    }

    public void setSndpor(String s) {
        put(17, s);
    }

    public void setSenderPort(String s) {
        put(17, s);
    }

    public String getSndprt() {
        return values[18];
    }

    public void setSndprt(String s) {
        put(18, s);
    }

    public void setSenderPartnerType(String s) {
        put(18, s);
    }

    public String getSndpfc() {
        return values[19];
    }

    public void setSndpfc(String s) {
        put(19, s);
    }

    public void setSenderPartnerFunction(String s) {
        put(19, s);
    }

    public String getSndprn() {
        return values[20];
    }

    public void setSndprn(String s) {
        put(20, s);
    }

    public void setSenderPartnerNumber(String s) {
        put(20, s);
    }

    public String getSndsad() {
        return values[21];
    }

    public void setSndsad(String s) {
        put(21, s);
    }

    public void setSenderSadr(String s) {
        put(21, s);
    }

    public String getSndlad() {
        return values[22];
    }

    public void setSndlad(String s) {
        put(22, s);
    }

    public void setSenderLadr(String s) {
        put(22, s);
    }

    public String getRcvpor() {
        return values[23];
    }

    public void setRcvpor(String s) {
        put(23, s);
    }

    public void setReceiverPort(String s) {
        put(23, s);
    }

    public String getRcvprt() {
        return values[24];
    }

    public void setRcvprt(String s) {
        put(24, s);
    }

    public void setReceiverPartnerType(String s) {
        put(24, s);
    }

    public String getRcvpfc() {
        return values[25];
    }

    public void setRcvpfc(String s) {
        put(25, s);
    }

    public void setReceiverPartnerFunction(String s) {
        put(25, s);
    }

    public String getRcvprn() {
        return values[26];
    }

    public void setRcvprn(String s) {
        put(26, s);
    }

    public void setReceiverPartnerNumber(String s) {
        put(26, s);
    }

    public String getRcvsad() {
        return values[27];
    }

    public void setRcvsad(String s) {
        put(27, s);
    }

    public void setReceiverSadr(String s) {
        put(27, s);
    }

    public String getRcvlad() {
        return values[28];
    }

    public void setRcvlad(String s) {
        put(28, s);
    }

    public void setReceiverLadr(String s) {
        put(28, s);
    }

    public String getCredat() {
        return values[29];
    }

    public void setCredat(String s) {
        put(29, s);
    }

    public void setCreationDate(String s) {
        put(29, s);
    }

    public String getCretim() {
        return values[30];
    }

    public void setCretim(String s) {
        put(30, s);
    }

    public void setCreationTime(String s) {
        put(30, s);
    }

    public String getRefint() {
        return values[31];
    }

    public void setRefint(String s) {
        put(31, s);
    }

    public void setReferenceInterchange(String s) {
        put(31, s);
    }

    public String getRefgrp() {
        return values[32];
    }

    public void setRefgrp(String s) {
        put(32, s);
    }

    public void setReferenceGroup(String s) {
        put(32, s);
    }

    public String getRefmes() {
        return values[33];
    }

    public void setRefmes(String s) {
        put(33, s);
    }

    public void setReferenceMessage(String s) {
        put(33, s);
    }

    public String getArckey() {
        return values[34];
    }

    public void setArckey(String s) {
        put(34, s);
    }

    public void setArchiveKey(String s) {
        put(34, s);
    }

    public String getSerial() {
        return values[35];
    }

    public void setSerial(String s) {
        put(35, s);
    }

    public String getIdocType() {
        return values[9];
    }

    public String getExtension() {
        return values[10];
    }
}
