/*
 * Builds a minimal javadoc tree in the old HTML layout, with an abstract class p.impl.Foo
 * documenting interface p.intf.Foo, and runs JavaDocConverter on the api folder. The assertions
 * check that the impl page is rewritten into the intf page as an interface page. Constructor and
 * superclass parts are dropped, and links are redirected to p.intf. The p.impl package and every
 * reference to it disappear from the package list, frames, trees, summaries and index.
 */
package norvora.util.tools;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Merges an old-style impl javadoc page into its intf page and drops the impl package. */
public class JavaDocConverterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mergesImplIntoIntf() throws Exception {
    // Creates doc/api inside the temporary folder, and the converter receives that path.
    File api = tmp.newFolder("doc", "api");
    String row = "<TR BGCOLOR=\"white\" CLASS=\"TableRowColor\">\n";
    // The impl page carries the class header, an inheritance block, the implemented-interface
    // link, the class declaration and a self-link to run(). These pieces are what the conversion
    // is expected to rewrite or drop.
    write(api, "p/impl/Foo.html", "<TITLE>\nFoop.impl.Foo,Foo class\n</TITLE>\n<H2>\n<FONT SIZE=\"-1\">p.impl</FONT>\n"
        + "<BR>\nClass  Foo</H2>\n<PRE>\njava.lang.Object\n  <IMG SRC=\"../../resources/inherit.gif\" ALT=\"extended by \">"
        + "p.base.Foo\n      <B>p.impl.Foo</B>\n</PRE>\n<DL>\n<DT><B>All Implemented Interfaces:</B> <DD>"
        + "<A HREF=\"../../p/intf/Foo.html\">Foo</A></DD>\n</DL>\n<DL>\n<DT>public abstract class <B>Foo</B><DT>extends p.base.Foo</DL>\n"
        + "<A HREF=\"#constructor_summary\">CONSTR</A>\n<!-- ======== CONSTRUCTOR SUMMARY ======== -->\nFoo()\n"
        + "<!-- ========== METHOD SUMMARY =========== -->\nrun()\n<!-- ========= CONSTRUCTOR DETAIL ======== -->\nFoo() detail\n"
        + "<!-- ============ METHOD DETAIL ========== -->\nrun() detail <A HREF=\"../../p/impl/Foo.html#run()\">run</A>\n");
    // The intf page's placeholder content is replaced wholesale by the converted impl page.
    write(api, "p/intf/Foo.html", "old");
    write(api, "p/impl/package-frame.html", "<BR>\n<A HREF=\"Foo.html\" title=\"class in p.impl\" target=\"classFrame\">Foo</A>");
    String nav = "<!-- ========= END OF TOP NAVBAR ========= -->\n<H2>\nPackage p</H2>\n";
    String end = "</TABLE>\n<!-- ======= START OF BOTTOM NAVBAR ====== -->";
    write(api, "p/impl/package-summary.html", nav + "Foos.<A HREF=\"#package_description\"><B>Description</B></A>\n<TABLE><B>Class Summary</B>"
        + row + "<TD WIDTH=\"15%\"><B><A HREF=\"p/impl/Foo.html\" title=\"class in p.impl\">Foo</A></B></TD>\n<TD>Foo impl.</TD>\n</TR>\n"
        + "</TABLE><A NAME=\"package_description\"></A>p.impl Description\n" + end);
    write(api, "p/intf/package-summary.html", nav + "<TABLE><B>Interface Summary</B>\n"
        + row + "<TD><A title=\"interface in p.intf\">Foo</A></TD>\n<TD>A foo.</TD>\n</TR>\n" + end);
    write(api, "p/impl/package-tree.html", "<UL><LI TYPE=\"circle\">p.base.Foo<UL><B>Foo</B></A></UL>");
    write(api, "overview-tree.html", "<A HREF=\"p/impl/package-tree.html\">p.impl</A>, <A HREF=\"p/intf/package-tree.html\">p.intf</A>\n"
        + "<LI TYPE=\"circle\">p.impl.<A HREF=\"p/impl/Foo.html\" title=\"class in p.impl\"><B>Foo</B></A>");
    write(api, "allclasses-frame.html", "<BR>\n<A HREF=\"p/impl/Foo.html\" title=\"class in p.impl\" target=\"classFrame\">Foo</A>"
        + "<BR>\n<A HREF=\"p/intf/Foo.html\" title=\"interface in p.intf\" target=\"classFrame\">Foo</A>");
    write(api, "overview-summary.html", row + "<TD WIDTH=\"20%\"><B><A HREF=\"p/impl/package-summary.html\">p.impl</A></B></TD></TR>");
    write(api, "overview-frame.html", "<BR>\n<FONT CLASS=\"FrameItemFont\"><A HREF=\"p/impl/package-frame.html\" "
        + "target=\"packageFrame\">p.impl</A></FONT>\n");
    write(api, "package-list", "p.impl\np.intf\n");
    write(api, "index-files/index-1.html", "<DL><DT><A HREF=\"../p/impl/Foo.html\">Foo</A><DT><A HREF=\"../p/intf/Foo.html\">Foo</A></DL>");

    JavaDocConverter.main(new String[] {api.getPath()});

    assertFalse(new File(api, "p/impl").exists());
    String foo = read(new File(api, "p/intf/Foo.html"));
    // "Class  Foo" becomes "Interface  Foo", keeping the two spaces.
    assertTrue(foo, foo.contains("Interface  Foo</H2>"));
    assertTrue(foo.contains("<DT>public interface <B>Foo</B></DL>"));
    // The superclass from the impl inheritance block, p.base.Foo, ends up listed as the
    // implementing class.
    assertTrue(foo.contains("<DT><B>All Known Implementing Classes:</B> <DD>p.base.Foo</DD>"));
    assertTrue(foo.contains("p/intf/Foo.html#run()"));
    assertFalse(foo.contains("java.lang.Object"));
    assertFalse(foo.contains("Foo() detail"));
    String summary = read(new File(api, "p/intf/package-summary.html"));
    // The impl package's class row, with its description, is carried into the intf summary table
    // just before its closing tag.
    assertTrue(summary, summary.contains("<TD>Foo impl.</TD>\n</TR>\n</TABLE>"));
    assertEquals("p.intf\n", read(new File(api, "package-list")));
    assertFalse(read(new File(api, "allclasses-frame.html")).contains("impl"));
    assertFalse(read(new File(api, "overview-tree.html")).contains("impl"));
    // The overview summary held only the p.impl row, so nothing is left.
    assertEquals("", read(new File(api, "overview-summary.html")));
    assertEquals("<DL><DT><A HREF=\"../p/intf/Foo.html\">Foo</A></DL>", read(new File(api, "index-files/index-1.html")));
  }
}
