/*
 * Emits a call named by the node's value, passing every child's JavaScript text in order,
 * comma-separated. With no children the result is the value followed by "()".
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeOther extends VBFunctionNode
{
    public VBFunctionNodeOther(int type, String value)
    {
        super(type, value);
    }

    public String convertToJS()
    {
        String result = value + "(";
        int size = children.size();

        for(int i = 0; i < size; i++) {
            result += ((VBASTNode)children.elementAt(i)).convertToJS();

            if(i < (size - 1)) {
                result += ", ";
            }
        }

        result += ")";

        return result;
    }
}
