// Part of the stand-in XMPP client library (telnolor.jaxmpp): writes an element as one line of
// XML and reads it back. The stand-in client and the loopback messaging server exchange one
// stanza per line.
package telnolor.jaxmpp.core.client.xml;

import java.util.Map;

public final class XmlCodec {

    private XmlCodec() {
    }

    public static String toLine(Element element) throws XMLException {
        StringBuilder sb = new StringBuilder();
        write(element, sb);
        return sb.toString();
    }

    static void write(Element element, StringBuilder sb) throws XMLException {
        sb.append('<').append(element.getName());
        for (Map.Entry<String, String> e : element.getAttributes().entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        String value = element.getValue();
        if (element.getChildren().isEmpty() && (value == null || value.isEmpty())) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (value != null) {
            sb.append(escape(value));
        }
        for (Element child : element.getChildren()) {
            write(child, sb);
        }
        sb.append("</").append(element.getName()).append('>');
    }

    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String unescape(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            if (end < 0) {
                sb.append(c);
                i++;
                continue;
            }
            String entity = text.substring(i + 1, end);
            switch (entity) {
                case "lt": sb.append('<'); break;
                case "gt": sb.append('>'); break;
                case "amp": sb.append('&'); break;
                case "quot": sb.append('"'); break;
                case "apos": sb.append('\''); break;
                default:
                    if (entity.startsWith("#x")) {
                        sb.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
                    } else if (entity.startsWith("#")) {
                        sb.appendCodePoint(Integer.parseInt(entity.substring(1)));
                    } else {
                        sb.append('&').append(entity).append(';');
                    }
            }
            i = end + 1;
        }
        return sb.toString();
    }

    public static Element parse(String xml) throws XMLException {
        int[] pos = {0};
        skipSpace(xml, pos);
        Element root = readElement(xml, pos);
        if (root == null) {
            throw new XMLException("No element in: " + xml);
        }
        return root;
    }

    private static void skipSpace(String xml, int[] pos) {
        while (pos[0] < xml.length() && Character.isWhitespace(xml.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static Element readElement(String xml, int[] pos) throws XMLException {
        try {
            if (xml.charAt(pos[0]) != '<') {
                throw new XMLException("Expected '<' at " + pos[0]);
            }
            int i = pos[0] + 1;
            int nameEnd = i;
            while (nameEnd < xml.length() && !Character.isWhitespace(xml.charAt(nameEnd))
                    && xml.charAt(nameEnd) != '>' && xml.charAt(nameEnd) != '/') {
                nameEnd++;
            }
            DefaultElement element = new DefaultElement(xml.substring(i, nameEnd));
            i = nameEnd;
            while (true) {
                while (Character.isWhitespace(xml.charAt(i))) {
                    i++;
                }
                char c = xml.charAt(i);
                if (c == '/') {
                    pos[0] = i + 2;
                    return element;
                }
                if (c == '>') {
                    i++;
                    break;
                }
                int eq = xml.indexOf('=', i);
                String attName = xml.substring(i, eq).trim();
                char quote = xml.charAt(eq + 1);
                int close = xml.indexOf(quote, eq + 2);
                element.setAttribute(attName, unescape(xml.substring(eq + 2, close)));
                i = close + 1;
            }
            StringBuilder text = new StringBuilder();
            while (true) {
                char c = xml.charAt(i);
                if (c == '<') {
                    if (xml.charAt(i + 1) == '/') {
                        int close = xml.indexOf('>', i);
                        pos[0] = close + 1;
                        String value = unescape(text.toString());
                        if (!value.trim().isEmpty() || element.getChildren().isEmpty() && !value.isEmpty()) {
                            element.setValue(value);
                        }
                        return element;
                    }
                    pos[0] = i;
                    element.addChild(readElement(xml, pos));
                    i = pos[0];
                } else {
                    text.append(c);
                    i++;
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            throw new XMLException("Unterminated XML: " + xml);
        }
    }
}
