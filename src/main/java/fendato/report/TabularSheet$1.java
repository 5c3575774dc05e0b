/*
 * Declares an empty package-private class with no fields or methods.
 */
package fendato.report;

class TabularSheet$1 {
}
