/*
 * Runs the adapter generator and the two timestamp tasks through Ant build snippets over a small
 * model. The model declares two domain definitions and a Person entity whose key and name
 * attributes use them. A properties file lists the entities that need adapters. The test checks
 * the adapter's key type and length constant and the entity-to-package mapping. It also checks
 * that the check task sets its property only while the model files' timestamps match those stored
 * by writestamps.
 */
package norvora.util.tools.persistence.generator.adapters;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.run;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdapterGeneratorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesAdaptersAndTracksModelTimestamps() throws Exception {
    File dir = tmp.getRoot();
    // ACME_ID is SVR_INT64, which shows up as the java.lang.Long key type. ACME_NAME is
    // SVR_STRING<64>, written with XML escapes, which gives kMaxLength_name = 64.
    File model = write(dir, "model/model.xml", "<MODEL><PACKAGE NAME=\"M::Core\">"
      + "<PACKAGE.OPTION NAME=\"CODE_PACKAGE\" VALUE=\"com.acme.core\"/></PACKAGE>"
      + "<CLASS NAME=\"ACME_ID\" QUALIFIEDNAME=\"M::Core::ACME_ID\" STEREOTYPE=\"Domain Definition\">"
      + "<CLASS.ATTRIBUTE NAME=\"value\" TYPE=\"SVR_INT64\"/></CLASS>"
      + "<CLASS NAME=\"ACME_NAME\" QUALIFIEDNAME=\"M::Core::ACME_NAME\" STEREOTYPE=\"Domain Definition\">"
      + "<CLASS.ATTRIBUTE NAME=\"value\" TYPE=\"SVR_STRING&lt;64&gt;\"/></CLASS>"
      + "<CLASS NAME=\"Person\" QUALIFIEDNAME=\"M::Core::Person\" STEREOTYPE=\"entity\">"
      + "<CLASS.ATTRIBUTE NAME=\"personID\" TYPE=\"ACME_ID\" STEREOTYPE=\"key\"/>"
      + "<CLASS.ATTRIBUTE NAME=\"name\" TYPE=\"ACME_NAME\"/>"
      + "<CLASS.OPERATION NAME=\"read\" TYPE=\"\" STEREOTYPE=\"read\" VISIBILITY=\"public\"/></CLASS></MODEL>");
    // The list file has a comment line and the entity Person.
    write(dir, "lists/adapters.properties", "# entities needing adapters\nPerson\n");
    String defs = "<taskdef name=\"adapters\" classname=\"" + AdapterGenerator.class.getName() + "\"/>"
      + "<taskdef name=\"writestamps\" classname=\"norvora.util.tools.persistence.generator.common.WriteFileSetTimestamps\"/>"
      + "<taskdef name=\"checkstamps\" classname=\"norvora.util.tools.persistence.generator.common.CheckFileSetTimestampsChanges\"/>";
    String check = "<checkstamps timestampsFile=\"out/stamps.ser\" property=\"unchanged\">"
      + "<fileset dir=\"model\" includes=\"*.xml\"/></checkstamps>";

    // projectPackage com/proj is put in front of the CODE_PACKAGE value com.acme.core, giving the
    // output path out/com/proj/com/acme/core/impl.
    run(dir, defs, "<adapters basedir=\"" + dir + "/lists\" includes=\"*.properties\" outputDir=\"" + dir + "/out\" projectPackage=\"com/proj\">"
      + "<fileset dir=\"model\" includes=\"*.xml\"/></adapters>"
      + "<writestamps timestampsFile=\"out/stamps.ser\"><fileset dir=\"model\" includes=\"*.xml\"/></writestamps>");
    String adapter = read(dir, "out/com/proj/com/acme/core/impl/PersonAdapter.java");
    assertTrue(adapter.contains("public final class PersonAdapter implements norvora.util.persistence."
      + "EntityAdapter<java.lang.Long, com.proj.com.acme.core.struct.PersonDtls> {"));
    assertTrue(adapter.contains("public static final int kMaxLength_name = 64;"));
    assertTrue(read(dir, "out/norvora/EntityPackages.properties").contains("Person=com.proj.com.acme.core"));

    // Right after writestamps the model is unchanged, so checkstamps sets unchanged to "true".
    assertEquals("true", run(dir, defs, check).getProperty("unchanged"));
    // Moving the model's modified time back five seconds makes it differ from the stored stamp, so
    // the property stays unset.
    model.setLastModified(model.lastModified() - 5000);
    assertNull(run(dir, defs, check).getProperty("unchanged"));
  }
}
