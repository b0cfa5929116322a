/*
 * Turns HTML into a Spanned with Html.fromHtml and gives a custom TagHandler the attributes of
 * each unknown opening tag, which the framework's handler never gets. fromHtml puts INIT_TAG
 * first, so the first handleTag call lets AttributeTagHandler take the XMLReader's content handler
 * (the framework converter) and stand in its place. From then on every SAX event passes through
 * it; startElement holds the element's attributes only while the converter handles that element.
 */
package com.ralriren.investment.android.component.html;

import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Html.fromHtml with custom tags whose handler also receives the tag's attributes (for example
 * the app_a links of AppHtmlHandler).
 */
public final class AppHtmlParser {

    /**
     * Unknown tag put in front of the source: its handleTag call is where the attribute catcher is
     * put between the HTML reader and the framework's converter.
     */
    private static final String INIT_TAG = "app_html_init";

    /**
     * The app-side callback: attributes are non-null only on opening tags, and AttributeTagHandler
     * ignores the returned flag.
     */
    public interface TagHandler {
        /**
         * @return true when the tag was handled
         */
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    private AppHtmlParser() {
    }

    public static Spanned fromHtml(String source) {
        return fromHtml(source, new AppHtmlHandler());
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source, TagHandler tagHandler) {
        // The empty INIT_TAG element comes first, so the handler swap happens before any of the
        // source is read; a null source leaves only that element, which adds no text.
        String html = "<" + INIT_TAG + "></" + INIT_TAG + ">" + (source == null ? "" : source);
        // A new handler on each call, because it keeps the converter and the current attributes of
        // this one parse.
        AttributeTagHandler handler = new AttributeTagHandler(tagHandler);
        // From API 24 a mode must be given; LEGACY matches the older overload used below.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, handler);
        }
        return Html.fromHtml(html, null, handler);
    }

    /**
     * @return the attribute's value, or null when attributes are absent or lack it
     */
    public static String getValue(Attributes attributes, String name) {
        if (attributes == null || name == null) {
            return null;
        }
        for (int i = 0, n = attributes.getLength(); i < n; i++) {
            // Matches the local or qualified name, ignoring case, and the first match wins: with
            // HREF="x", getValue(attributes, "href") gives "x".
            if (name.equalsIgnoreCase(attributes.getLocalName(i))
                    || name.equalsIgnoreCase(attributes.getQName(i))) {
                return attributes.getValue(i);
            }
        }
        return null;
    }

    /**
     * Framework tag handler that hands unknown tags on with the attributes of the element being
     * opened, which the catcher recorded just before the converter saw it.
     */
    private static class AttributeTagHandler implements Html.TagHandler, ContentHandler {
        private final TagHandler mTagHandler;
        /**
         * The framework converter, taken on the first handleTag call; every ContentHandler method
         * forwards to it, so none of them may run before that call.
         */
        private ContentHandler mConverter;
        private Attributes mAttributes;

        AttributeTagHandler(TagHandler tagHandler) {
            mTagHandler = tagHandler;
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // The first call comes from INIT_TAG's opening, so the swap happens only once.
            if (mConverter == null) {
                mConverter = xmlReader.getContentHandler();
                xmlReader.setContentHandler(this);
            }
            if (INIT_TAG.equalsIgnoreCase(tag) || mTagHandler == null) {
                return;
            }
            // Closing tags get no attributes; the boolean result is not used.
            mTagHandler.handleTag(opening, tag, output, opening ? mAttributes : null);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts)
                throws SAXException {
            // Set before forwarding because the converter calls handleTag from inside its
            // startElement, and cleared afterwards so no later call sees stale attributes.
            mAttributes = atts;
            mConverter.startElement(uri, localName, qName, atts);
            mAttributes = null;
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            mConverter.endElement(uri, localName, qName);
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            // These methods forward unchanged, so the converter still sees the whole event stream.
            mConverter.setDocumentLocator(locator);
        }

        @Override
        public void startDocument() throws SAXException {
            mConverter.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            mConverter.endDocument();
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            mConverter.startPrefixMapping(prefix, uri);
        }

        @Override
        public void endPrefixMapping(String prefix) throws SAXException {
            mConverter.endPrefixMapping(prefix);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            mConverter.characters(ch, start, length);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
            mConverter.ignorableWhitespace(ch, start, length);
        }

        @Override
        public void processingInstruction(String target, String data) throws SAXException {
            mConverter.processingInstruction(target, data);
        }

        @Override
        public void skippedEntity(String name) throws SAXException {
            mConverter.skippedEntity(name);
        }
    }
}
