package DraleNix;

import java.util.Map;

/** A template formatter: [attr | name(params)] applies format to the attribute value. */
public interface Formatter {
    /** The formatters of the script engine, by the name their descriptions give. */
    Map<String, Formatter> BY_NAME = Map.of("center", new CenterFormatter(), "style", new StyleFormatter(), "truncate", new TruncateFormatter(),
            "modulus", new ModulusFormatter(), "jsescape", new JsEscapeFunction(), "dateadd", new DateAddFunction(), "left", new LeftFunction(),
            "unicode", new UnicodeFormatter(), "yuidatepicker", new YuiDatePickerFormatter());

    String getDescription();

    String format(String value, String[] params) throws ApiException;
}
