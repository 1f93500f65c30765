package com.lanneria.athit.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the text and the image addresses out of an article's HTML.
 */
public class HtmlParser {

    private static final Pattern SCRIPT_OR_STYLE =
            Pattern.compile("<(script|style)[^>]*>.*?</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern IMG_SRC =
            Pattern.compile("<img[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

    /** Drops scripts, styles and tags, and decodes the common entities. */
    public String toPlainText(String html) {
        String text = SCRIPT_OR_STYLE.matcher(html).replaceAll("");
        text = TAG.matcher(text).replaceAll("");
        return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** Collapses each run of white space to one space and trims the ends. */
    public String normalizeText(String text) {
        return text.replaceAll("\\s+", " ").trim();
    }

    /** The src of each img tag, in document order. */
    public List<String> extractImageSrcs(String html) {
        ArrayList<String> srcs = new ArrayList<>();
        Matcher m = IMG_SRC.matcher(html);
        while (m.find()) {
            srcs.add(m.group(1));
        }
        return srcs;
    }
}
