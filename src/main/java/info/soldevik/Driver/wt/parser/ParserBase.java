/*
 * Template for the response parsers. Each subclass supplies its root ElementHandler through
 * createHandler, and parseStream builds a new SAX parser on every call, feeding events to that
 * handler through an XmlParserHandler.
 */
package info.soldevik.Driver.wt.parser;

import info.soldevik.Driver.wt.xml.ElementHandler;
import info.soldevik.Driver.wt.xml.XmlParserHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public abstract class ParserBase {
	protected abstract ElementHandler createHandler();
	public void parse(InputStream is) throws Exception {
		parseStream(is);
	}
	protected void parseStream(InputStream is) throws Exception {
		ElementHandler handler = createHandler();
		// With no handler the stream is left unread and nothing happens.
		if (handler != null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// server responses are not allowed to pull in external entities
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the parser does not know these features
			}
			SAXParser parser = factory.newSAXParser();
			parser.parse(is, new XmlParserHandler(handler));
		}
	}
}
