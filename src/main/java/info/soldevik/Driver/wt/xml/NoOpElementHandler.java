/*
 * Handler that ignores everything: returning null from startChild means nested elements get no
 * handler of their own, and their closing reaches only this handler's empty childEnded.
 */
package info.soldevik.Driver.wt.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NoOpElementHandler implements ElementHandler {
    @Override
    public void start(Attributes attr) throws SAXException {}

    @Override
    public ElementHandler startChild(String name, Attributes attr) throws SAXException {return null;}

    @Override
    public void childEnded() throws SAXException{}

    @Override
    public void end() throws SAXException{}
}
