package fendato.report.vbscript.parser;

public class VBFunctionNodeInstr extends VBFunctionNode
{
/**
 * Chooses lastIndexOf instead of indexOf.
 */
boolean rev = false;

    public VBFunctionNodeInstr()
    {
        super(67, "InStr");
    }
    public VBFunctionNodeInstr(boolean rev){
        super(67, "InStrRev");
        this.rev = rev;
    }

    /**
     * The result is 0-based, with -1 when not found. Any argument count other than 2, 3 or 4 leaves
     * an unclosed "(".
     */
    public String convertToJS()
    {
        String result = "(";
        int size = children.size();
        VBASTNode positionNode = null;
        VBASTNode str1 = null;
        VBASTNode str2 = null;

        if(size == 2) {
            str1 = (VBASTNode)children.elementAt(0);
            str2 = (VBASTNode)children.elementAt(1);

            if (rev)
                result += str1.convertToJS() + ").lastIndexOf(";
            else
                result += str1.convertToJS() + ").indexOf(";
            
            result += str2.convertToJS() + ")";
        }
        else if (size == 3 || size == 4) {
            // The start position comes first for InStr and third for InStrRev in VBScript; it is
            // passed last to indexOf, unchanged and without adjustment to 0-based. The compare
            // mode is ignored.
            positionNode = (VBASTNode)children.elementAt(rev ? 2 : 0);
            str1 = (VBASTNode)children.elementAt(rev ? 0 : 1);
            str2 = (VBASTNode)children.elementAt(rev ? 1 : 2);

            if (rev)
                result += str1.convertToJS() + ").lastIndexOf(";
            else
                result += str1.convertToJS() + ").indexOf(";
            
            result += str2.convertToJS() + ", " + positionNode.convertToJS()+")";
        }

        return result;
    }
}
