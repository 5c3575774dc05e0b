/*
 * Emits a call named by the node's value, with every child's JavaScript text as comma-separated
 * arguments.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeDirectTranslation extends VBFunctionNode
{
    public VBFunctionNodeDirectTranslation(int type, String value)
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

        // A type-87 call given a single argument gets a second argument appended: a string literal
        // holding one space.
        if(type == 87 && size == 1) {
            result += ", \" \"";
        }

        result += ")";

        return result;
    }
}
