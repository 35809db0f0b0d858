/*
 * Tests ApplicationInfoService by feeding it bundles parsed from in-memory property text and
 * comparing the about line with values read from the running JVM. infoWithOsName swaps the os.name
 * property for one call, so the Windows and macOS branches can run on any machine. Expected
 * architectures come from normalizeArchitecture itself, so the line test checks layout while the
 * parameterized test pins the mapping.
 */
package ag.leonardo.commons.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ApplicationInfoServiceTest {

  private static final String OS_VERSION = System.getProperty("os.version");
  /**
   * Computed through the method under test so expectations follow the host, e.g. x86_64 becomes
   * x64.
   */
  private static final String JVM_ARCH =
      ApplicationInfoService.normalizeArchitecture(System.getProperty("os.arch"));

  private static ResourceBundle bundle(String text) throws IOException {
    return new PropertyResourceBundle(new StringReader(text));
  }

  private static String infoWithOsName(String osName) throws IOException {
    var original = System.getProperty("os.name");
    System.setProperty("os.name", osName);
    try {
      return ApplicationInfoService.buildApplicationInfo(
          bundle("build.number=42\nbuild.date=2026-12-16"));
    } finally {
      // Restored in finally so later tests see the real os.name even when building the line
      // throws.
      System.setProperty("os.name", original);
    }
  }

  @Test
  void buildsLineForRunningMachine() throws IOException {
    var osName = System.getProperty("os.name");
    assertEquals("Build: 42 @ 2026-12-16 - %s %s - Java %s (%s)".formatted(
        osName, OS_VERSION, System.getProperty("java.version"), JVM_ARCH), infoWithOsName(osName));
  }

  @Test
  void missingKeyThrows() {
    // Only build.number is present, so the absent build.date must surface as
    // MissingResourceException.
    assertThrows(MissingResourceException.class,
        () -> ApplicationInfoService.buildApplicationInfo(bundle("build.number=42")));
  }

  /**
   * The mixed-case inputs show matching ignores case; ppc64le shows an unlisted name comes back as
   * given.
   */
  @ParameterizedTest
  @CsvSource({"aarch64, ARM64", "Arm64, ARM64", "x86_64, x64", "AMD64, x64", "X86, x86",
      "i386, x86", "I686, x86", "ppc64le, ppc64le"})
  void normalizesArchitecture(String raw, String expected) {
    assertEquals(expected, ApplicationInfoService.normalizeArchitecture(raw));
  }

  @Test
  void normalizeArchitectureRejectsNull() {
    assertThrows(NullPointerException.class,
        () -> ApplicationInfoService.normalizeArchitecture(null));
  }

  @Test
  void windowsPrefersArchitew6432() throws IOException {
    // Surefire sets PROCESSOR_ARCHITECTURE=x86 and PROCESSOR_ARCHITEW6432=ARM64.
    assertTrue(infoWithOsName("Windows 11").contains(" - Windows 11 " + OS_VERSION + " (ARM64) - "));
  }

  @Test
  void macOsAsksSysctl() throws IOException {
    // Surefire puts stubs/ first on the PATH; its sysctl answers from this machine.
    var expected = "ARM64".equals(JVM_ARCH) ? "Apple Silicon" : "Intel";
    assertTrue(infoWithOsName("Mac OS X").contains(" - Mac OS X " + OS_VERSION + " (" + expected + ") - "));
  }
}
