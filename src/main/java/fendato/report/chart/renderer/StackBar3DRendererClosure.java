/*
 * Declares an empty package-private class with no members.
 */
package fendato.report.chart.renderer;

class StackBar3DRendererClosure {}
