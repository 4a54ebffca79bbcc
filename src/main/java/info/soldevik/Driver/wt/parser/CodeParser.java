/*
 * Parses a single numeric code; getCode returns 0 until a parse sets it.
 */
package info.soldevik.Driver.wt.parser;

import info.soldevik.Driver.wt.xml.ElementHandler;

public class CodeParser extends ParserBase {
	int code;

	@Override
	protected ElementHandler createHandler() {
		return new CodeHandler(this);
	}

	public int getCode() {
		return code;
	}
}
