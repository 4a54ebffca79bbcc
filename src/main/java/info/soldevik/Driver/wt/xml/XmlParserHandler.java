/*
 * SAX handler that routes element events to a tree of element handlers. It keeps a stack of frames
 * for the active handlers and a text buffer for each open element. The first element starts the
 * root handler. Each nested opening asks the innermost frame's handler for a child handler. A
 * closing tag ends that frame only when it closes at the depth where the frame started.
 */
package info.soldevik.Driver.wt.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHandler extends DefaultHandler {

    private final Stack<ElementFrame> frames;
    private final Stack<StringBuffer> texts;
    private int depth = 0;

    public XmlParserHandler(ElementHandler root) {
        this.frames = new Stack<ElementFrame>();
        this.frames.push(new ElementFrame(this, root, this.depth + 1));
        this.texts = new Stack<StringBuffer>();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (!this.texts.empty()) {
            StringBuffer t = this.texts.peek();
            t.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        this.depth--;
        if (this.frames.empty()) return;
        ElementFrame f = this.frames.peek();
        // Example: with the root at level 1, closing a delegated child at depth 2 pops its level-2
        // frame and ends it, while closing an ignored child leaves the root on top and calls
        // childEnded.
        if (f.level == this.depth + 1) {
            this.frames.pop().element.end();
        } else {
            this.frames.peek().element.childEnded();
        }
        this.texts.pop();
    }

    @Override
    public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
        if (this.depth == 0) {
            this.frames.peek().element.start(attributes);
            this.depth++;
            this.texts.push(new StringBuffer());
        } else {
            this.depth++;
            this.texts.push(new StringBuffer());
            ElementHandler child = this.frames.peek().element.startChild(qName, attributes);
            if (child != null) {
                this.frames.push(new ElementFrame(this, child, this.depth));
                child.start(attributes);
            }
        }
    }
}
