package beldetia.descriptors;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;

/**
 * By default the external program should provide a single
 * integer array in a textual string with only 0 and 1 as
 * numeric elements. This format fills up the fingerprint bit
 * vector, 0 stands for the bit to be 0 and 1 for 1 respectively.
 * Supported fingerprint length is in multiplicity of 32. 
 *
 */

public class InHouseDefaultParser implements InHouseGeneratorParser<int[]> {

    /** External program writes its descriptor output to this reader.
     *
     */
    BufferedReader reader;
    
    /** String of last line read from the input. 
     * 
     */
    String lastLine;

    private static final System.Logger logger = System.getLogger(InHouseDefaultParser.class.getName());
    
    /**
     * Sets the reader resource the external generator writes its descriptor output to.
     * 
     * @param reader buffered reader resource.
     * 
     */
    @Override public void setReader(BufferedReader reader) {
        this.reader = reader;
    }
    
    /**
     * Reads a descriptor data set for the molecule from the output of the external generator.
     * 
     * @return fingerprint data for the molecule, or {@code null} at the end of the input.
     * 
     * @throws IOException if reading fails
     * @throws ParseException if the line contains characters other than 0 and 1
     * 
     */
    @Override public int[] readLine() throws IOException, ParseException {        
        // Cleared first so that getLastLine reflects this read, and is null at end of input.
        lastLine = null;        
        lastLine = reader.readLine();       
        if (lastLine == null) {
            return null;
        }
        return string2IntArray(lastLine);
        
    }    
    
    /** 
     * The helper method converts the encoded String into integers.
     * Each '1' character sets the corresponding bit, the first character
     * of every 32 character block being the most significant bit.
     *  
     * @param s the encoded String.
     * @return source for integer array
     * @throws ParseException
     */
    public static int [] string2IntArray(String s) throws ParseException  {
        
        // Rounds up to whole ints. For example, 40 characters give 2 ints, and the last 24 bits of
        // the second int stay 0.
        int length = s.length() / 32;
        if ( s.length() % 32 > 0) {
            length++;
        }
        
        int [] ret = new int [length];        
        
        for (int i = 0; i < s.length(); i++)  {
            
            char val = s.charAt(i);
            if (val != '0' && val != '1') {
                throw new ParseException(s, i);
            }
            
            if ( val == '1' ) {
                // Character 0 of each 32-character block maps to bit 31. So "1" followed by 31
                // zeros gives 0x80000000, a negative int.
                int pos = 31 - i % 32;
                ret [i / 32] |= 1 << pos;                
            } 
        }
        // An empty line yields an empty array. This is logged, not thrown.
        if (ret.length == 0) {
            logger.log(System.Logger.Level.ERROR, "Fingerprint length is 0 . ");
        }
        
        return ret;
    }
    
    /** 
     * The helper method converts integers into encoded string.
     * 
     * @param values the integer array to encode.
     * @return fingerprint as String of 1 and 0 characters.  
     * 
     */
    public static String intArray2String (int[] values) {
        // Each int always expands to exactly 32 characters, most significant bit first. Padding
        // added by string2IntArray therefore comes back as trailing zeros: 40 input characters
        // return as 64.
        String s = "";
        for (int i = 0; i < values.length; i++)  {
            int k = values[i];    
            char [] ch = new char [32];        
            int c = 0;
            for (int j = 0; j < 32; j++) {
                int m = 1;
                m <<= j;                
                ch [c++] = ((k & m) == m) ? '1' : '0';                
            }      
            for (int ic = ch.length - 1 ; ic >= 0; ic--) {
                s += ch [ic];
            }           
        }
        return s;
    } 
    
    @Override public String getLastLine() {
        return lastLine;
    }
}
