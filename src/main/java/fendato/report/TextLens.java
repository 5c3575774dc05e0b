package fendato.report;

/**
 * TextLens supplies the text of a text element. The text is read when the
 * element is printed, so a lens may supply text from a data source.
 */
public interface TextLens {
   /**
    * Get the text.
    */
   public String getText();
}
