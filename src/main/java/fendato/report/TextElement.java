package fendato.report;

/**
 * A text element that can also carry a tab position and a hyperlink. Its text can be replaced
 * during localization through the binding id, and orphan control and the advance distance affect
 * how the text is laid out.
 */
public interface TextElement extends TabElement, HyperlinkSupport  {
   /**
    * Get the text of the element.
    * @return text string.
    */
   public String getText();
   
   /**
    * Set the text of the element.
    * @param text text string.
    */
   public void setText(String text);
   
   /**
    * Set the encapsulated textlens.
    */
   public void setTextLens(TextLens text);
   
   /**
    * Get the encapsulated textlens.
    */
   public TextLens getTextLens();
   
   /**
    * Test justified.
    */
   public boolean isJustify();
   
   /**
    * Set justified mode.
    */
   public void setJustify(boolean justify);
   
   /*
    * Get the advance distance.
    */
   public int getTextAdvance();
   
   /**
    * Set advance distance.
    */
   public void setTextAdvance(int dist);
   
   /**
    * Test if orphan control is applied.
    */
   public boolean isOrphanControl();
   
   /**
    * Set orphan control.
    */
   public void setOrphanControl(boolean orphanControl);

   /**
    * Get the embedded data.
    */
   public Object getData();
   
   /**
    * Set the embedded data.
    */
   public void setData(Object obj);

   /**
    * Get the binding id.
    */
   public String getTextID();
   
   /**
    * Set the binding id.
    */
   public void setTextID(String id);
}
