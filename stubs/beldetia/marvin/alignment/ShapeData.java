/*
 * Stand-in for the toolkit's shape data: not this project's code. The coordinates and a colour
 * of each atom of a shape. Its bytes are the atom count, then x, y, z (float) and the colour
 * (int) of each atom, as written by DataOutputStream.
 */
package beldetia.marvin.alignment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class ShapeData {

    /** The colour of an atom that has no element (pseudo or query atom). */
    public static final int NO_COLOR = 0;

    /** Bytes per atom: three floats and an int. */
    private static final int ATOM_BYTES = 16;

    /** x, y, z of atom i at 3i, 3i+1, 3i+2. */
    private final float[] coords;
    private final int[] colors;

    ShapeData(float[] coords, int[] colors) {
        this.coords = coords;
        this.colors = colors;
    }

    /**
     * @param s the shape to copy
     * @return an independent copy of s
     */
    public static ShapeData copyOf(ShapeData s) {
        return new ShapeData(s.coords.clone(), s.colors.clone());
    }

    /**
     * @return the number of atoms of the shape
     */
    public int getAtomCount() {
        return colors.length;
    }

    public float getX(int i) {
        return coords[3 * i];
    }

    public float getY(int i) {
        return coords[3 * i + 1];
    }

    public float getZ(int i) {
        return coords[3 * i + 2];
    }

    /**
     * @return the colour of atom i, given by the colouring scheme the shape was made with
     */
    public int getColor(int i) {
        return colors[i];
    }

    /**
     * @return the bytes of the shape, read back by {@link ShapeDataFactory#create(byte[])}
     * @throws IOException if the bytes cannot be written
     */
    public byte[] toData() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 + ATOM_BYTES * colors.length);
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(colors.length);
            for (int i = 0; i < colors.length; i++) {
                out.writeFloat(coords[3 * i]);
                out.writeFloat(coords[3 * i + 1]);
                out.writeFloat(coords[3 * i + 2]);
                out.writeInt(colors[i]);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Reads the bytes written by {@link #toData()}.
     *
     * @throws IOException if the data are missing, truncated or longer than the atom count says
     */
    static ShapeData fromData(byte[] data) throws IOException {
        if (data == null || data.length < 4) {
            throw new IOException("Shape data too short");
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int n = in.readInt();
            // Checked before allocating, so garbage cannot ask for a huge array.
            if (n < 0 || (long) ATOM_BYTES * n != data.length - 4) {
                throw new IOException("Shape data of " + data.length + " bytes do not hold " + n + " atoms");
            }
            float[] coords = new float[3 * n];
            int[] colors = new int[n];
            for (int i = 0; i < n; i++) {
                coords[3 * i] = in.readFloat();
                coords[3 * i + 1] = in.readFloat();
                coords[3 * i + 2] = in.readFloat();
                colors[i] = in.readInt();
            }
            return new ShapeData(coords, colors);
        }
    }

    /**
     * Shapes are equal when they have the same atoms with the same coordinates and colours.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShapeData)) {
            return false;
        }
        ShapeData s = (ShapeData) o;
        return Arrays.equals(coords, s.coords) && Arrays.equals(colors, s.colors);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(coords) + Arrays.hashCode(colors);
    }
}
