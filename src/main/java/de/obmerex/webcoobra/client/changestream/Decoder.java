package de.obmerex.webcoobra.client.changestream;

/**
 * Interface for the decoding of a changestream, for use by the coobra mechanism.
 * 
 */
public interface Decoder {
   /**
    * Decode the given String according to the ChangeStream protocol.
    * 
    * @param value
    *           the String to be decoded
    * @return the decoded String
    */
   public String decodeString(String value);

   /**
    * Applies changes which are encoded according to the ChangeStream protocol.
    * 
    * @param newChanges
    *           the changes to be applied
    */
   public void applyChanges(String newChanges);
}
