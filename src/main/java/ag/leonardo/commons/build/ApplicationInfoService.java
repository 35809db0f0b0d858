package ag.leonardo.commons.build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Optional;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service class for retrieving build information.
 */
public final class ApplicationInfoService {

  private static final Logger LOGGER = LogManager.getLogger(ApplicationInfoService.class);

  private ApplicationInfoService() {
    // Utility class
  }

  public static String buildApplicationInfo(ResourceBundle bundle) {
    var osName = System.getProperty("os.name");
    var osVersion = System.getProperty("os.version");
    var osArchInfo = determineOsArchitecture(osName);

    var javaVersion = System.getProperty("java.version");
    var javaArchInfo = determineJavaArchitecture();

    // Missing bundle keys throw MissingResourceException. Example: "Build: 42 @ <date> - Windows
    // 11 10.0 (x64) - Java 21 (x64)".
    return "Build: %s @ %s - %s %s%s - Java %s%s".formatted(
        bundle.getString("build.number"),
        bundle.getString("build.date"),
        osName,
        osVersion,
        osArchInfo,
        javaVersion,
        javaArchInfo);
  }

  /**
   * Determines OS architecture information for display.
   * For macOS and Windows, shows the detected hardware architecture.
   * For other OSes, returns empty string.
   */
  private static String determineOsArchitecture(String osName) {
    if (isMacOS(osName)) {
      return detectMacHardwareArchitecture()
          .map(arch -> " (%s)".formatted(arch))
          .orElse("");
    }
    if (isWindows(osName)) {
      return detectWindowsHardwareArchitecture()
          .map(arch -> " (%s)".formatted(arch))
          .orElse("");
    }
    return "";
  }

  /**
   * Determines Java architecture from JVM properties.
   * Always shows the JVM's architecture information.
   */
  private static String determineJavaArchitecture() {
    // os.arch is the JVM's architecture, not the hardware's: an x86_64 JVM on Apple Silicon yields
    // "(Apple Silicon)" for the OS but "(x64)" for Java.
    var javaArch = System.getProperty("os.arch");
    var normalized = normalizeArchitecture(javaArch);
    return " (%s)".formatted(normalized);
  }

  /**
   * Detects Mac hardware architecture using sysctl.
   * Returns "Apple Silicon" for ARM64, otherwise "Intel".
   */
  private static Optional<String> detectMacHardwareArchitecture() {
    try {
      var process = new ProcessBuilder("sysctl", "-n", "hw.optional.arm64").start();
      try (var reader = new BufferedReader(
          new InputStreamReader(process.getInputStream()))) {
        var output = reader.readLine();
        // No output or a nonzero sysctl exit gives an empty result, so the OS part shows no
        // suffix.
        if (output != null && process.waitFor() == 0) {
          return Optional.of("1".equals(output.trim()) ? "Apple Silicon" : "Intel");
        }
      }
    } catch (Exception e) {
      LOGGER.trace(() -> "Could not detect Mac hardware architecture: " + e.getMessage());
    }
    return Optional.empty();
  }

  /**
   * Detects Windows hardware architecture and normalizes it to display-friendly names.
   */
  private static Optional<String> detectWindowsHardwareArchitecture() {
    // PROCESSOR_ARCHITEW6432 is set only for a 32-bit process on 64-bit Windows and holds the
    // native architecture, so it wins over PROCESSOR_ARCHITECTURE, which there reports the
    // process's own x86.
    var arch = Optional.ofNullable(System.getenv("PROCESSOR_ARCHITEW6432"))
        .orElseGet(() -> System.getenv("PROCESSOR_ARCHITECTURE"));
    return Optional.ofNullable(arch).map(ApplicationInfoService::normalizeArchitecture);
  }

  /**
   * Normalizes architecture identifiers to display-friendly names.
   *
   * @param architecture the raw architecture string
   * @return normalized architecture name (ARM64, x64, x86) or the original string if unknown
   */
  static String normalizeArchitecture(String architecture) {
    // A null argument throws; unknown values come back unchanged in their original case, e.g.
    // "ppc64le".
    return switch (architecture.toLowerCase()) {
      case "aarch64", "arm64" -> "ARM64";
      case "x86_64", "amd64" -> "x64";
      case "x86", "i386", "i686" -> "x86";
      default -> architecture;
    };
  }

  /**
   * Checks if the operating system is macOS.
   */
  static boolean isMacOS(String osName) {
    return osName.toLowerCase().contains("mac");
  }

  /**
   * Checks if the operating system is Windows.
   */
  static boolean isWindows(String osName) {
    return osName.toLowerCase().contains("windows");
  }
}
