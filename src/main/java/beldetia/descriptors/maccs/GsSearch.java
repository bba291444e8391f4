/*
 * Tests whether a target molecule contains a SMARTS query and counts its distinct matches. The
 * constructor imports each piece returned by SmaInterpreter.getPieces as a query Molecule. Each
 * public call builds a fresh Matcher over the target and those queries, and Matcher runs
 * VerySimpleMatcher once per piece. PrivateNC decides whether a target atom can stand for a query
 * atom and PrivateEC does the same for bonds; each caches a ring set lazily on first need. An
 * UnsupportedOperationException raised while matching is rethrown with the full SMARTS text added.
 */
package beldetia.descriptors.maccs;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.sc.graph.Compatibility;
import com.beldetia.calculations.sc.graph.VerySimpleMatcher;
import com.beldetia.calculations.sc.util.IntMatch;
import com.beldetia.calculations.sc.util.Molecules;

import java.io.IOException;
import java.io.Serializable;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class GsSearch implements Serializable {
  private static final long serialVersionUID = 0L;
  private static final Logger log = System.getLogger(GsSearch.class.getName());

  private final String sma;
  /**
   * One imported query per SMARTS piece, in the order getPieces returns them; the array is built
   * once and shared by every Matcher this instance creates.
   */
  private final Molecule queries[];

  GsSearch(String sma) {
    if (log.isLoggable(Level.DEBUG)) log.log(Level.DEBUG, "Construct.");
    this.sma = sma;
    String qs[] = SmaInterpreter.getPieces(sma);
    if (log.isLoggable(Level.DEBUG)) {
      log.log(Level.DEBUG, "    query SMARTS:        " + sma);
      log.log(Level.DEBUG, "    query SMARTS pieces: " + Arrays.toString(qs));
    }
    queries = new Molecule[qs.length];
    for (int i = 0; i < qs.length; i++) {
      try {
        // A piece that fails to parse aborts construction with an IllegalArgumentException naming
        // the piece and the whole SMARTS; the MolFormatException is not attached as its cause.
        queries[i] = MolImporter.importMol(qs[i], "smarts");
      } catch (MolFormatException e) {
        throw new IllegalArgumentException("Invalid smarts fragment " + qs[i] + " from " + sma);
      }
    }
  }

  public boolean matches(Molecule mol) {
    try {
      // A new Matcher per call, so the matcher field it keeps is never shared between calls.
      return new Matcher(mol, queries).matches();
    } catch (UnsupportedOperationException e) {
      throw new UnsupportedOperationException("Error searching with query " + sma + ": " + e.getMessage(), e);
    }
  }

  public int countMatches(Molecule mol) {
    try {
      return new Matcher(mol, queries).countMatches();
    } catch (UnsupportedOperationException e) {
      throw new UnsupportedOperationException("Error searching with query " + sma + ": " + e.getMessage(), e);
    }
  }
    
  //return 0 when does not contain;
  //Counts upto a certain MAX number of (unique) substructures 
  
  /**
   * counts the current occurrence of the structure is given target
   * @param mol the target molecule
   * @param max the maximum occurrence is counted
   * @return number of matches up to the given max
   */
  public int countMatches(Molecule mol, int max) {
    try {
      // With max = 3, the search stops as soon as a third distinct set of target atoms has been
      // found and returns 3.
      return new Matcher(mol, queries).countMatches(max);
    } catch (UnsupportedOperationException e) {
      throw new UnsupportedOperationException("Error searching with query " + sma + ": " + e.getMessage(), e);
    }
    
  }


  private static class Matcher implements Serializable {
    private static final Logger LOG = System.getLogger(Matcher.class.getName());
    private static final long serialVersionUID = 0L;
    /**
     * The target molecule whose atom and bond indices the compatibility checks and match keys
     * refer to.
     */
    final Molecule t;
    final Molecule queries[];
    /**
     * Holds the VerySimpleMatcher of the piece being searched; it is replaced for every piece.
     */
    VerySimpleMatcher m = null;

    Matcher(Molecule target, Molecule[] queries) {
      if (LOG.isLoggable(Level.DEBUG)) {
        LOG.log(Level.DEBUG, "Construct");
        try {
          // Export happens only when DEBUG is enabled; an IOException is only logged and
          // construction still completes.
          LOG.log(Level.DEBUG, "    Target as SMILES: " + MolExporter.exportToFormat(target, "smiles"));
          for (int i = 0; i < queries.length; i++) {
            LOG.log(Level.DEBUG, "    Query " + i + " as SMARTS: " + MolExporter.exportToFormat(queries[i], "smarts"));
          }
        } catch (IOException ex) {
          LOG.log(Level.DEBUG, "Error converting: " + ex.getMessage(), ex);
        }
      }
      this.t = target;
      this.queries = queries;
    }

    boolean matches() {
      for (int i = 0; i < queries.length; i++) {

        // Pieces act as alternatives: the first piece with any match returns true and later pieces
        // are not tried; an empty query array gives false.
        m = VerySimpleMatcher.initial(Molecules.connectivityOf(t), Molecules.connectivityOf(queries[i]), nodec(queries[i]), edgec(queries[i]));
        if (m.iterateMatches().hasNext()) {
          return true;
        }
      }
      return false;
    }
    
    int countMatches() {
      // Integer.MAX_VALUE works as no limit, so every match of every piece is enumerated.
      return countMatches(Integer.MAX_VALUE);
    }

    //Matches up to "max" number of (unique) substructures. Stops searching when this number is reached.  
    int countMatches(int max) {
      int count = 0;
      // One map for all pieces: a piece adds its unique matches to those of the pieces before.
      Map<BitSet, IntMatch> matchMap = new HashMap<BitSet, IntMatch>();
      for (int i = 0; i < queries.length; i++) {
        m = VerySimpleMatcher.initial(Molecules.connectivityOf(t), Molecules.connectivityOf(queries[i]), nodec(queries[i]), edgec(queries[i]));
        Iterator<IntMatch> matches = m.iterateMatches();
        while (matches.hasNext()) {
          IntMatch match = matches.next();
          // The key is the set of target atom indices covered, so mappings that differ only in
          // atom order collapse: a two-carbon query on ethane maps as (0,1) and (1,0), both keyed
          // {0,1}, and counts once; the later match replaces the earlier.
          BitSet keySet = match.target().toBitSet();
          matchMap.put(keySet, match);
          count = matchMap.size();
          // This leaves only the match loop of the current piece; the check after the loop then
          // returns without searching later pieces.
          if (count >= max) {
            break;
          }
        }
        if (count >= max) {
          return count;
        }
      }
      return count;
    }

    Compatibility nodec(Molecule q) {
      // Compatibility objects are created per piece, so their cached ring sets last only for that
      // piece's search.
      return new PrivateNC(q, t);
    }

    Compatibility edgec(Molecule q) {
      return new PrivateEC(q, t);
    }


  }

  private static class PrivateNC implements Compatibility, Serializable {
    private static final long serialVersionUID = 0L;
    Molecule qc;
    Molecule tc;
    RingAtomBs ringAtomS = null;

    PrivateNC(Molecule qc, Molecule tc) {
      this.qc = qc;
      this.tc = tc;
    }

    /**
     * A plain query atom is compared by atomic number alone; charge, hydrogens and aromaticity of
     * the target are not checked.
     */
    public boolean isCompatible(int target, int query) {
      MolAtom qa = qc.getAtom(query);
      MolAtom ta = tc.getAtom(target);

      if (!qa.isQuery()) {
        return qa.getAtno() == ta.getAtno();
      } else {
        return queryAtomCompatible(qa, target);
      }
    }

    /**
     * atom numbers are 0-based here
     * @param qAtom the query atom
     * @param tAtom the target atom index
     * @return whether the target atom satisfies the query atom
     */
    public boolean queryAtomCompatible(MolAtom qAtom, int tAtom) {
      int tAtno = tc.getAtom(tAtom).getAtno();
      // The position in this array selects the case below, and getQPropAsInt returns -1 for an
      // unset option; only positions 0 (H), 3 (R) and 6 (a) are handled, and any other option that
      // is set throws UnsupportedOperationException.
      String opt[] = {"H", "X", "D", "R", "h", "r", "a", "c", "s", "rb", "u"};
      String qStr = qAtom.getQueryString();

      // The query string is checked before the options; an unrecognized string throws
      // IllegalArgumentException, which the public methods do not wrap.
      if ((qStr != null) && !queryStringMatches(tc.getAtom(tAtom), qStr)) {
        return false;
      }
      for (int i = 0; i < opt.length; i++) {
        int res = qAtom.getQPropAsInt(opt[i]);
        if (res != -1) {
          switch (i) {
            case 0:
              // The total of implicit and explicit hydrogens must equal the value exactly, e.g. H2
              // rejects a methyl carbon with three.
              if (res != tc.getAtom(tAtom).getImplicitHcount() + tc.getAtom(tAtom).getExplicitHcount()) {
                return false;
              }
              break;
            case 3://ring atom
              // The ring atom set is built once per instance and is indexed by target atom index.
              if (ringAtomS == null) {
                ringAtomS = new RingAtomBs(tc);
              }
              if (!ringAtomS.get().get(tAtom)) {
                return false;
              }
              break;
            case 6: //aromatic
              // A positive value requires at least one aromatic bond on the target atom; zero
              // requires none.
              if (res > 0) {
                if (!tc.getAtom(tAtom).hasAromaticBond()) {
                  return false;
                }
              } else {
                if (tc.getAtom(tAtom).hasAromaticBond()) {
                  return false;
                }
              }
              break;
            default:
              throw new UnsupportedOperationException("Internal consistency error with query option: " + opt[i] + res);
          }
        }
      }

      // Reached only when the query string and every set option have passed; the element tests
      // below decide the rest.
      if (qAtom.getAtno() == MolAtom.ANY) { // *
        return true;
      } else if (qAtom.getAtno() == 132) { //A
        // Accepts every element except carbon and hydrogen.
        return (tAtno != 6 && tAtno != 1);
      } else if (qAtom.isPseudo()) {
        qAtom.getAliasstr();
        // A pseudo atom accepts only fluorine, chlorine, bromine or iodine.
        if (tAtno != 9 && tAtno != 17 && tAtno != 35 && tAtno != 53) {
          return false;
        }
      } else if (qAtom.getAtno() == MolAtom.LIST) {
        int[] list = qAtom.getList();
        // The target must equal some entry of the list; an empty list rejects every atom.
        boolean hit = false;
        for (int i = 0; i < list.length; i++) {
          if (tAtno == list[i]) {
            hit = true;
          }
        }
        if (!hit) {
          return false;
        }
      } else if (qAtom.getAtno() == MolAtom.NOTLIST) {
        int[] list = qAtom.getList();
        // The target must equal no entry of the list; an empty list accepts every atom.
        for (int i = 0; i < list.length; i++) {
          if (tAtno == list[i]) {
            return false;
          }
        }
      } else {
        // Symbols are compared ignoring case, so an aromatic "c" query and an aliphatic "C" target
        // agree here.
        return tc.getAtom(tAtom).getSymbol().equalsIgnoreCase(qAtom.getSymbol());
      }
      return true;
    }

    private boolean queryStringMatches(MolAtom at, String qStr) {

      // Callers only reach this with a non-null string; the check guards direct calls.
      if (qStr == null) {
        throw new NullPointerException("Null qStr in queryStringMatches.");
      }
      // Only the eight fixed strings below are recognized, compared ignoring case; anything else
      // falls through to the exception.
      if (qStr.equalsIgnoreCase("[!+0]")) {
        return at.getCharge() != 0;
      } else if (qStr.equalsIgnoreCase("[!0]")) {
        return at.getMassno() != 0;
      } else if (qStr.equalsIgnoreCase("[!H0]")) {
        return (at.getExplicitHcount() + at.getImplicitHcount()) > 0;
      } else if (qStr.equalsIgnoreCase("[!H0!H1]")) {
        return (at.getExplicitHcount() + at.getImplicitHcount()) > 1;
      } else if (qStr.equalsIgnoreCase("[H2,H3]")) {
        return (at.getExplicitHcount() + at.getImplicitHcount()) == 2
          || (at.getExplicitHcount() + at.getImplicitHcount()) == 3;
      } else if (qStr.equalsIgnoreCase("[H3,H4]")) {
        // The second bound is ">= 4", so any count of three or more hydrogens passes.
        return (at.getExplicitHcount() + at.getImplicitHcount()) == 3
          || (at.getExplicitHcount() + at.getImplicitHcount()) >= 4;
      } else if (qStr.equalsIgnoreCase("[!D0!D1!D2]")) {
        // The ligand count stands for the degree: more than two neighbours passes, e.g. a carbon
        // with three neighbours.
        return at.getLigands().length > 2;
      } else if (qStr.equalsIgnoreCase("[!D0!D1!D2!D3]")) {
        return at.getLigands().length > 3;
      }
      throw new IllegalArgumentException("Query string " + qStr + " was not processed.");

    }
  }

  private static class PrivateEC implements Compatibility, Serializable {
    private static final long serialVersionUID = 0L;
    Molecule q;
    Molecule t;
    BitSet ringBonds = null;

    PrivateEC(Molecule q, Molecule t) {
      this.q = q;
      this.t = t;
    }

    public boolean isCompatible(int target, int query) {
      // Both indices are bond indices into the target and query molecules respectively.
      MolBond tb = t.getBond(target);
      MolBond qb = q.getBond(query);
      // bond query type and topology bits of the flags
      int qType = qb.getFlags() & 0xf;
      int qTop = qb.getFlags() & 0xc00;

      if (!qb.isQuery()) {
        // A plain query bond must have exactly the same type as the target bond.
        return tb.getType() == qb.getType();
      } else {
        String qstr = qb.getQuerystr();
        // When a query string is present it decides alone; the type and topology bits are then
        // ignored.
        if (qstr != null) {
          if (qstr.equalsIgnoreCase("!:")) {
            return tb.getType() != MolBond.AROMATIC;
          } else if (qstr.equalsIgnoreCase("!-")) {
            return tb.getType() != MolBond.SINGLE;
          } else if (qstr.equalsIgnoreCase("!=")) {
            return tb.getType() != MolBond.DOUBLE;
          } else if (qstr.equalsIgnoreCase("!#")) {
            return tb.getType() != MolBond.TRIPLE;
          } else {
            throw new UnsupportedOperationException("Query string \"" + qstr + "\" is not recognized. Error.");
          }
        }

        // Type 0 places no limit on the bond type; a type outside the cases below throws.
        switch (qType) {
          case 0:
            break;
          case MolBond.SINGLE:
            if (tb.getType() != MolBond.SINGLE) {
              return false;
            }
            break;
          case MolBond.DOUBLE:
            if (tb.getType() != MolBond.DOUBLE) {
              return false;
            }
            break;
          case MolBond.TRIPLE:
            if (tb.getType() != MolBond.TRIPLE) {
              return false;
            }
            break;
          case MolBond.AROMATIC:
            if (tb.getType() != MolBond.AROMATIC) {
              return false;
            }
            break;
          // The OR types accept either of two bond types. Type 0 accepts any type.
          case MolBond.SINGLE_OR_DOUBLE:
            if (tb.getType() != MolBond.SINGLE && tb.getType() != MolBond.DOUBLE) {
              return false;
            }
            break;
          case MolBond.SINGLE_OR_AROMATIC:
            if (tb.getType() != MolBond.SINGLE && tb.getType() != MolBond.AROMATIC) {
              return false;
            }
            break;
          case MolBond.DOUBLE_OR_AROMATIC:
            if (tb.getType() != MolBond.DOUBLE && tb.getType() != MolBond.AROMATIC) {
              return false;
            }
            break;
          default:
            throw new UnsupportedOperationException("Type " + qType + " is not recognized. Error.");
        }

        switch (qTop) {
          case 0:
            return true;
          // Ring topology requires the target bond to be a ring bond and chain topology a chain
          // bond. The ring bond set is computed lazily, once per instance.
          case MolBond.TOPOLOGY_RING:
            // The ring bond set is built once per instance and shared by the ring and chain cases.
            if (ringBonds == null) {
              RingBondBs bS = new RingBondBs(t);
              ringBonds = bS.get();
            }
            if (ringBonds.get(target)) {
              return true;
            }
            break;
          case MolBond.TOPOLOGY_CHAIN:
            if (ringBonds == null) {
              RingBondBs bS = new RingBondBs(t);
              ringBonds = bS.get();
            }
            if (!ringBonds.get(target)) {
              return true;
            }
            break;
          default:
            throw new UnsupportedOperationException("Query bond topology of type " + qTop + " is not processed.");
        }
        // Reached only when the topology test failed, e.g. a ring-only query against a chain bond.
        return false;
      }
    }
  }
}
