package com.lorsatec.utility;

/**
 * Escapes the characters that would break an XML text value, so a Wi-Fi password can be placed
 * in the camera's XML setting as it is typed.
 */
public class XmlTagReplace {

    /** "a<b&c" gives "a&lt;b&amp;c"; null stays null. */
    public static String replaceAll(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // One pass over the input, so the '&' in an entity written here is never escaped
                // again: "&" gives "&amp;", not "&amp;amp;".
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                // Quotes are escaped too, so the value also fits inside an attribute.
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
