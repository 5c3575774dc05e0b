package fendato.uql.internal;

/**
 * OlapMessage reports why an analysis query could not be answered, such
 * as a data source without a domain or without an OLAP processor. It is
 * shown to the user as information rather than as an error.
 */
public class OlapMessage extends Exception {
   /**
    * Create a message.
    * @param msg the message.
    */
   public OlapMessage(String msg) {
      // The message is the text shown to the user.
      super(msg);
   }
}
