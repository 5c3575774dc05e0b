package fendato.report.vbscript.parser;

/**
 * Represents unsupported VbScript keywords.
 */
public 
class VBUnsupportedNode extends VBRootNode
{
    private boolean ignore = false;
    
    public VBUnsupportedNode(int id, String value) {
	super(id, value);
	// nodes of this kind produce no warning
	if(id == 236) {
	    ignore = true;
	}
    }

    /**
     * Unsupported constructs emit no JavaScript. Only getWarningMessage reports them.
     */
    public String convertToJS() {
	return "";
    }

    /**
     * Returns an empty string for nodes created with id 236.
     */
    public String getWarningMessage() {
	if(ignore) {
	    return "";
	}

	else {
	    return "WARNING: Construct " + value + " is not supported.\n"; 
	}
    }
}
