/*
 * Bounds the previous calendar quarter: the start is the first day of that quarter and the end is
 * the first day of the current quarter, both at midnight.
 */
package DraleNix;

class LastQuarterPeriod extends
    BasePeriod {
  
  public LastQuarterPeriod(EngineConnection session) {
    super(session);
  }
  
  @Override
  public String name() {
    return "LAST_QUARTER";
  }
  
  @Override
  public Constant getStart() {
    DateTimeValue value = new DateTimeValue();
    // Steps back to the current quarter's first month and then three more: for month 5, adjust is
    // 1 + 3 = 4, landing on month 1.
    int adjust = (value.getMonth() - 1) % 3 + 3;
    value.addMonths(-1 * adjust);
    DateTimeValue monthStart = new DateTimeValue(value.getYear(), 
        value.getMonth(), 1, 0, 0, 0);
    return new Constant(SqlType.DATETIME, 
        session.getServerSettings().toValue(monthStart));
  }
  
  @Override
  public Constant getEnd() {
    DateTimeValue value = new DateTimeValue();
    int adjust = (value.getMonth() - 1) % 3;
    value.addMonths(-1 * adjust);
    DateTimeValue monthStart = new DateTimeValue(value.getYear(), 
        value.getMonth(), 1, 0, 0, 0);
    return new Constant(SqlType.DATETIME, 
        session.getServerSettings().toValue(monthStart));
  }
}
