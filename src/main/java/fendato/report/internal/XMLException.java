package fendato.report.internal;

/**
 * XMLException is thrown when a report or attribute XML document does not
 * hold what its reader expects.
 */
public class XMLException extends Exception {
   /**
    * Create an exception with no message.
    */
   public XMLException() {
      super();
   }

   /**
    * Create an exception with a message.
    * @param msg the error message.
    */
   public XMLException(String msg) {
      // XMLTokenStream puts the offending tag text or the missing terminator in the message.
      super(msg);
   }
}
