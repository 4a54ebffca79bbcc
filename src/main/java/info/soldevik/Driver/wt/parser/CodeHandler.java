/*
 * Reads the root element's code attribute as an int into CodeParser. A missing or non-numeric
 * value throws NumberFormatException.
 */
package info.soldevik.Driver.wt.parser;

import info.soldevik.Driver.wt.xml.NoOpElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CodeHandler extends NoOpElementHandler {
	final CodeParser owner;
	CodeHandler(CodeParser owner) {
		this.owner = owner;
	}
	@Override
	public void start(Attributes attrs) throws SAXException {
		owner.code = Integer.parseInt(attrs.getValue("code"));
	}
}
