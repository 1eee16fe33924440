package com.mivonia.professionalChinese.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Lays out the list tags (ul, li) that Html.fromHtml passes on to a tag handler: Android before
 * 7.0 does not render them itself. Each item starts on its own line with a bullet, and the text
 * after a list starts on a new line.
 */
public class MyTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (!opening) {
                startNewLine(output);
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                startNewLine(output);
                output.append("\u2022 ");
            }
        }
    }

    private void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
