/*
 * Adds a readable and writable group name to the check-box element contract.
 */
package fendato.report;

public interface RadioButtonElement extends CheckBoxElement {
    public String getGroup();
    public void setGroup(String group);
}
