/*
 * An empty package-private class with no fields or methods.
 */
package info.soldevik.Driver.order;

class Placeholder {
}
