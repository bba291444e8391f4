/*
 * Loads the dissimilarity plug-in through ServiceLoader, as the expression language does. It
 * checks that the plug-in's results equal those from building and comparing two descriptors
 * directly with direct(). A null metric means the descriptor's default metric; for CF this matches
 * Tanimoto.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.formats.MolImporter;
import beldetia.jep.util.DissimilarityService;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

/**
 * The dissimilarity plug-in as the expression language finds it: through ServiceLoader, giving
 * the values of the descriptors compared directly.
 */
class DissimilarityServiceTest {

    /**
     * Builds two fresh descriptors of the named type and generates one per molecule. It compares
     * them with the named metric, or with the default metric index when the metric is null, as the
     * service does.
     */
    static float direct(String name, Molecule a, Molecule b, String metric) throws Exception {
        MolecularDescriptor x = MolecularDescriptor.newInstance(name);
        MolecularDescriptor y = MolecularDescriptor.newInstance(name);
        // Both descriptors get the same null parameter string before generate, so their values are
        // laid out alike and can be compared.
        x.setParameters((String) null);
        y.setParameters((String) null);
        x.generate(a);
        y.generate(b);
        return x.getDissimilarity(y, metric == null ? x.getDefaultMetricIndex() : x.getMetricIndex(metric));
    }

    @Test
    void pluginMatchesDescriptors() throws Exception {
        List<DissimilarityService> found = ServiceLoader.load(DissimilarityService.class).stream()
                .map(ServiceLoader.Provider::get).toList();
        // Exactly one provider must be registered; a second registration on the class path makes
        // this fail.
        assertEquals(1, found.size());
        DissimilarityService s = found.get(0);
        assertInstanceOf(DissimilarityServiceImpl.class, s);

        Molecule ethanol = MolImporter.importMol("CCO");
        Molecule phenol = MolImporter.importMol("Oc1ccccc1");
        double tanimoto = s.dissimilarity("CF", ethanol, phenol, null);
        assertTrue(tanimoto > 0 && tanimoto <= 1);
        // A null metric gives the same value as an explicit "Tanimoto", which pins Tanimoto as
        // CF's default metric.
        assertEquals(direct("CF", ethanol, phenol, "Tanimoto"), tanimoto);
        double euclidean = s.dissimilarity("CF", ethanol, phenol, "Euclidean");
        assertEquals(direct("CF", ethanol, phenol, "Euclidean"), euclidean);
        assertNotEquals(tanimoto, euclidean);
        // "OCC" is ethanol written in another order, so the dissimilarity must be exactly zero.
        assertEquals(0, s.dissimilarity("CF", ethanol, MolImporter.importMol("OCC"), null));

        // Mass: methanol 32.04, ethanol 46.07; they differ by CH2, 14.03.
        double mass = s.dissimilarity("Mass", MolImporter.importMol("CO"), ethanol, null);
        assertEquals(14.03, mass, 0.01);
        assertEquals(direct("Mass", MolImporter.importMol("CO"), ethanol, null), mass);
    }
}
