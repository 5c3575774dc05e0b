package fendato.report.script.binding;

/**
 * BindingInfo is the script object of the binding of an element, named
 * bindingInfo in the element's script object. Scripts change the groups,
 * summaries, top N settings and options of the binding through it.
 */
public interface BindingInfo {
}
