package fendato.report.internal;

import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;

/**
 * TextBased is implemented by the elements that show a text: the text
 * element and the text box. The text may be localized through its text
 * ID, and highlighted (its colors and font changed) by conditions.
 */
public interface TextBased {
   /**
    * Get the id used to localize the text.
    */
   public String getTextID();

   /**
    * Set the text.
    */
   public void setText(String text);

   /**
    * Get the highlights of the text, null if none.
    */
   public HighlightGroup getHighlightGroup();

   /**
    * Set the highlights of the text.
    */
   public void setHighlightGroup(HighlightGroup group);

   /**
    * Get the highlight the text is shown with, null if none applies.
    */
   public Highlight getHighlight();
}
