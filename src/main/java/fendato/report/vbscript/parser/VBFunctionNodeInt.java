package fendato.report.vbscript.parser;

public class VBFunctionNodeInt extends VBFunctionNode
{
    public VBFunctionNodeInt()
    {
        super(69, "Int");
    }

    public String convertToJS()
    {
        // Floors the value with Math.floor. For example, 2.5 gives 2 and -2.5 gives -3.
        String result = "Math.floor((" +
            ((VBASTNode)children.elementAt(0)).convertToJS();
        result += "))";
        return result;
    }
}
