package beldetia.descriptors;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;

/**
 * Reads the descriptor values an external generator writes, one molecule per line.
 *
 * @param <T> the type of the values of one molecule
 */
public interface InHouseGeneratorParser<T> {

    /**
     * Sets the reader the external generator writes its output to.
     */
    void setReader(BufferedReader reader);

    /**
     * @return the values of the next molecule, or null at the end of the output
     */
    T readLine() throws IOException, ParseException;

    /**
     * @return the last line read
     */
    String getLastLine();
}
