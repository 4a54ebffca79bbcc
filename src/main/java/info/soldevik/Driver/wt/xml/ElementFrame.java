/*
 * Pairs an element handler with the nesting depth at which it was started, so the parser knows
 * which closing tag ends it.
 */
package info.soldevik.Driver.wt.xml;

class ElementFrame {
    final XmlParserHandler owner;
    final ElementHandler element;
    final int level;

    ElementFrame(XmlParserHandler owner, ElementHandler element, int level) {
        this.owner = owner;
        this.element = element;
        this.level = level;
    }
}
