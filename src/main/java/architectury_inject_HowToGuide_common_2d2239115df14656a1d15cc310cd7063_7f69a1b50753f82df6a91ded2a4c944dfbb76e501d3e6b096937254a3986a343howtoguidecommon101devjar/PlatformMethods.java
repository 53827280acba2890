/*
 * Reports which platform the code runs on by always returning the fixed target name "neoforge".
 */
package architectury_inject_HowToGuide_common_2d2239115df14656a1d15cc310cd7063_7f69a1b50753f82df6a91ded2a4c944dfbb76e501d3e6b096937254a3986a343howtoguidecommon101devjar;

public final class PlatformMethods {
    public static java.lang.String getCurrentTarget() {
        return "neoforge";
    }
}
