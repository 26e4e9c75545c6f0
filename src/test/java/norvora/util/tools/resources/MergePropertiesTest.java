/*
 * Runs the property merge on two components that each ship Application.prx, with custom ranked
 * above core, and parses the merged output with JDOM. The expected result has two properties.
 * a.two comes first, with custom's value; core fills in the category and the locale that custom's
 * entry lacks. a.one follows, coming only from core.
 */
package norvora.util.tools.resources;

import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs MergeProperties' main on two components with a same-named .prx file.
 */
public class MergePropertiesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes each component's file to srv/components/<component>/properties, the layout read from
   * -serverdirectory.
   */
  private File prx(final String component, final String properties) throws Exception {
    return write(tmp.getRoot(), "srv/components/" + component + "/properties/Application.prx",
        "<root>" + properties + "</root>");
  }

  @Test
  public void theHigherComponentWins() throws Exception {
    // Core has a.one, plus a.two with value 2, category c and a fr locale.
    prx("core", "<property name='a.one'><value>1</value></property>"
        + "<property name='a.two'><value>2</value><category>c</category>"
        + "<locales><locale language='fr'/></locales></property>");
    // Custom overrides a.two's value and lists only an en locale, with no category.
    prx("custom", "<property name='a.two'><value>22</value><locales><locale language='en'/></locales></property>");
    final File schemas = new File(getClass().getResource("/schema/properties.xsd").toURI())
        .getParentFile();

    // Only custom is named in the component order; core still takes part, below it.
    MergeProperties.main(new String[] {"-servercomponentorder", "custom", "-serverlocalelist",
        "en", "-schemalocation", schemas.getPath(), "-outdir", tmp.newFolder("O").getPath(),
        "-tempdir", tmp.newFolder("T").getPath(), "-serverdirectory",
        new File(tmp.getRoot(), "srv").getPath()});

    final List<?> merged = new SAXBuilder().build(new File(tmp.getRoot(), "O/Application.prx"))
        .getRootElement().getChildren("property");
    // Exactly two properties: a.two is not duplicated even though both components define it.
    assertEquals(2, merged.size());
    assertEquals("a.two", ((Element) merged.get(0)).getAttributeValue("name"));
    assertEquals("22", ((Element) merged.get(0)).getChildText("value"));
    // core adds what custom's a.two lacks: its category and other locales
    assertEquals("c", ((Element) merged.get(0)).getChildText("category"));
    // Two locales result: custom's en plus core's fr.
    assertEquals(2, ((Element) merged.get(0)).getChild("locales").getChildren("locale").size());
    assertEquals("a.one", ((Element) merged.get(1)).getAttributeValue("name"));
  }
}
