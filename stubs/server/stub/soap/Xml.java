/* Small XML writing helpers for the stand-in server's answers. */
package stub.soap;

import java.util.Map;

public final class Xml {

    private Xml() {
    }

    public static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** <tag>text</tag>, the text escaped. */
    public static String el(String tag, String text) {
        return "<" + tag + ">" + esc(text == null ? "" : text) + "</" + tag + ">";
    }

    /** A record as <tag> with one child per field: the given fields, or all when none are given. */
    public static String row(String tag, Map<String, String> record, String... fields) {
        StringBuilder xml = new StringBuilder("<").append(tag).append(">");
        if (fields.length == 0) {
            record.forEach((field, value) -> xml.append(el(field, value)));
        } else {
            for (String field : fields) {
                xml.append(el(field, record.getOrDefault(field, "")));
            }
        }
        return xml.append("</").append(tag).append(">").toString();
    }

    /** The answer's root, as the service's DataSet answers it. */
    public static String dataSet(String content) {
        return "<NewDataSet>" + content + "</NewDataSet>";
    }
}
