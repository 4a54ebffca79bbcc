/*
 * Receives the events for one XML element and returns a handler for each nested element it wants
 * to follow.
 */
package info.soldevik.Driver.wt.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface ElementHandler {
    public void childEnded() throws SAXException;
    public ElementHandler startChild(String name, Attributes attr) throws SAXException;
    public void start(Attributes attr) throws SAXException;
    public void end() throws SAXException;
}
