/*
 * Checks the ordering and equality rules that VersionComparator applies to version strings.
 */
package app.storage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionComparatorTest {

    @Test
    public void versionsOrderByNumbersThenQualifiers() {
        // Before the plain release rank alpha, b, milestone, rc and SNAPSHOT. After it come sp and
        // then an unknown word, and then a dash number, further dot numbers and larger numbers.
        // 1.10 beats 1.1 because parts compare as numbers.
        String[] ascending = {"1.0-alpha1", "1.0-b2", "1.0-milestone", "1.0-rc1", "1.0-SNAPSHOT", "1.0", "1.0-sp",
            "1.0-xyz", "1-1", "1.0.1", "1.1", "1.10", "2"};
        for (int i = 0; i < ascending.length; i++) {
            // All 78 pairs are checked in both directions, through both compareTo and
            // compareVersion, so the two methods must agree and be antisymmetric.
            for (int j = i + 1; j < ascending.length; j++) {
                VersionComparator lower = new VersionComparator(ascending[i]);
                VersionComparator higher = new VersionComparator(ascending[j]);
                assertTrue(ascending[i] + " < " + ascending[j], lower.compareTo(higher) < 0);
                assertTrue(ascending[j] + " > " + ascending[i], higher.compareVersion(lower) > 0);
            }
        }
    }

    @Test
    public void releaseAliasesAndTrailingZerosAreEqual() {
        VersionComparator one = new VersionComparator("1");
        for (String same : new String[] {"1.0.0", "1-ga", "1.0-FINAL"}) {
            VersionComparator version = new VersionComparator(same);
            assertEquals(same, one, version);
            assertEquals(same, 0, one.compareVersion(version));
            assertEquals(same, one.hashCode(), version.hashCode());
            // toString returns the text as given, not the normalized form used for equality.
            assertEquals(same, version.toString());
        }
        // rc and CR count as one qualifier, and an "a" directly after a digit reads as alpha.
        assertEquals(new VersionComparator("1.0-rc1"), new VersionComparator("1.0-CR1"));
        assertEquals(new VersionComparator("1a1"), new VersionComparator("1-alpha-1"));
    }
}
