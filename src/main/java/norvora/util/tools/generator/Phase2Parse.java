package norvora.util.tools.generator;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.modelgen.callback.ModelGenCallback;
import norvora.util.tools.modelgen.callback.ModelGenCallbackSingleton;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This guy wraps up the SAX processing.
 */
class Phase2Parse {

  // ------------------------------------------------------------------------

  /**
   * Parse the input phase.
   *
   * @param docName
   * name of doc we're reading.
   * @return SAX Document
   * @throws GeneratorException
   * if we cannot open up the file
   */
  Document parse(String docName) throws GeneratorException {

    Document document = null;

    // check to see if there's a callback-supplied model
    // If there is, we use that rather than opening a file directly
    ModelGenCallback callback = ModelGenCallbackSingleton.getInstance();

    // A model supplied through the callback always takes precedence over the file, and docName is
    // then ignored.
    if (callback != null) {
      document = callback.getInputModel();
      // A null model from the callback falls back to reading the file named by docName.
      if (document != null) // if there's an error loading the model
        // then we'll continue with the
        // old method model
        return document;
    }

    File inputFile = new File(docName);

    SAXBuilder builder = new SAXBuilder();
    try {
      // On a parse or read failure the error is only reported and null is returned, so callers
      // must handle a null document.
      document = builder.build(inputFile);
    } catch (JDOMException e) {
      MsgFactory.msg(40000).arg(e.getMessage()).report();
    } catch (IOException e) {
      MsgFactory.msg(40000).arg(e.getMessage()).report();
    }

    return document;
  }
}
