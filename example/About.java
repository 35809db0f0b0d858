// Example caller: loads the .properties file named on the command line as a
// ResourceBundle and prints the library's one-line about text.
import ag.leonardo.commons.build.ApplicationInfoService;
import java.io.FileInputStream;
import java.util.PropertyResourceBundle;

public class About {
  public static void main(String[] args) throws Exception {
    try (var in = new FileInputStream(args[0])) {
      var bundle = new PropertyResourceBundle(in);
      System.out.println(ApplicationInfoService.buildApplicationInfo(bundle));
    }
  }
}
