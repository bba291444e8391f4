/*
 * Before each test, writes small shell scripts into a temporary directory. fingerprint()
 * configures an InHouseFingerprint of 32 binary bits whose generator runs in that directory, with
 * the command and input attributes spliced in. The tests check bit order and the packed word for
 * input on standard input and in a file, that a megabyte of error output does not stall
 * generation, and that bad exit codes or output become MDGeneratorException.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolImporter;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The in-house fingerprint: an external program (a shell script of the test) gets the SMILES on
 * standard input or in a file and prints 32 characters, '1' at i when the SMILES is longer than
 * i; its failures (non-zero exit, a character other than 0/1) are generator errors.
 */
class InHouseFingerprintTest {

    @TempDir
    Path dir;

    @BeforeEach
    void writeScripts() throws Exception {
        // fp.sh reads the first line from the file named by its first argument, or from standard
        // input when there is none. It then prints '1' for each position below the string's
        // length, so "CCO" gives 111 followed by 29 zeros.
        Files.writeString(dir.resolve("fp.sh"), "if [ -n \"$1\" ]; then read s < \"$1\"; else read s; fi\n"
                + "i=0; out=\n"
                + "while [ $i -lt 32 ]; do\n"
                + "  if [ $i -lt ${#s} ]; then out=${out}1; else out=${out}0; fi; i=$((i+1))\n"
                + "done\n"
                + "echo $out\n");
        // Valid 32-character output but exit status 3, so only the exit code can make it fail.
        Files.writeString(dir.resolve("exit3.sh"), "read s; echo 11110000111100001111000011110000; exit 3\n");
        Files.writeString(dir.resolve("silent.sh"), "read s; echo no output >&2; exit 1\n");
        // This output holds a '2' and an 'a' among the 0/1 characters.
        Files.writeString(dir.resolve("bad.sh"), "read s; echo 0101010101010101010101010101012a\n");
        // Writes one megabyte to standard error before printing a single "1".
        Files.writeString(dir.resolve("noisy.sh"), "read s; head -c 1000000 /dev/zero >&2; echo 1\n");
    }

    private InHouseFingerprint fingerprint(String generator) {
        InHouseFingerprint fp = (InHouseFingerprint) MolecularDescriptor.newInstance("InHouseFingerprint");
        fp.setParameters("<CustomDescriptorConfiguration Version=\"0.3\"><Parameters Length=\"32\" Type=\"BINARY\"/>"
                + "<Generator WorkDir=\"" + dir + "\" " + generator + "/></CustomDescriptorConfiguration>");
        return fp;
    }

    @Test
    void generateBySmilesOnStdin() throws Exception {
        InHouseFingerprint fp = fingerprint("Command=\"/bin/sh fp.sh\" Input=\"stdin\"");
        fp.generate(MolImporter.importMol("CCO"));
        // "CCO": bits 0-2, the word 0xE0000000
        assertEquals(1, fp.getBit(2));
        assertEquals(0, fp.getBit(3));
        // Bit 0 is the most significant bit of the packed word, and toString prints that word as a
        // signed decimal int.
        assertEquals(String.valueOf(0xE0000000), fp.toString());
        assertEquals(32, fp.getParameters().getLength());
    }

    @Test
    void generateBySmilesFile() throws Exception {
        InHouseFingerprint fp = fingerprint("Command=\"/bin/sh fp.sh smiles.txt\" Input=\"file\" SmilesFile=\"smiles.txt\"");
        fp.generate(MolImporter.importMol("CCCCCC"));
        assertEquals("CCCCCC", Files.readString(dir.resolve("smiles.txt")).trim());
        // Six characters set bits 0 to 5, the word 0xFC000000.
        assertEquals(String.valueOf(0xFC000000), fp.toString());
        // a second molecule overwrites the file and the bits
        fp.generate(MolImporter.importMol("CC"));
        assertEquals(1, fp.getBit(1));
        assertEquals(0, fp.getBit(2));
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void muchErrorOutputDoesNotBlock() throws Exception {
        InHouseFingerprint fp = fingerprint("Command=\"/bin/sh noisy.sh\"");
        fp.generate(MolImporter.importMol("CCO"));
        // The one-character output sets only bit 0, and the remaining 31 bits read as zero.
        assertEquals(String.valueOf(0x80000000), fp.toString());
    }

    @Test
    void programFailuresAreGeneratorErrors() throws Exception {
        for (String script : new String[] {"exit3.sh", "silent.sh", "bad.sh"}) {
            InHouseFingerprint fp = fingerprint("Command=\"/bin/sh " + script + "\"");
            // A non-zero exit, empty output and characters other than 0/1 must each surface as
            // MDGeneratorException.
            assertThrows(MDGeneratorException.class, () -> fp.generate(MolImporter.importMol("CCO")), script);
        }
    }
}
