package norvora.util.tools.emx2xml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Class that supports incremental extraction of a Norvora XMI (EMX) model.
 *
 */
public class IncrementalExtractModel {

    // Map of changed file, from local file -> absolute file
    Map<String, String> changedFiles = new HashMap<String, String>();
    /**
     * This is replaced at the start of every extract call, so messages cover only that run.
     */
    MessageLogger errorLog = new MessageLogger();

    private final String modelName;
    private final File componentsDir;
    private final List<Document> referenceModels;
    private final Set<String> referenceComponents;
    /**
     * Starts as true so the first extract call always does a full build, whatever the incremental
     * flag is.
     */
    private boolean fullBuildRequired = true;
    private Document extractedModel;
    private Set<String> extractedFiles;

    /**
     * @param modelName Name of main model
     * @param componentsDir directory containing all components
     * @param referenceModelFiles the reference model files
     */
    public IncrementalExtractModel(String modelName, File componentsDir, String referenceModelFiles) {
        this.modelName = modelName;
        this.componentsDir = componentsDir;
        this.referenceModels = new ArrayList<Document>();
        this.referenceComponents = ExtractModel.getReferenceModels(referenceModelFiles, referenceModels);
    }

    /**
     * Perform full model extraction
     *
     */
    private void fullExtract() {

        if (!this.componentsDir.exists() || !this.componentsDir.isDirectory()) {
            throw new RuntimeException("No such directory: " + this.componentsDir);
        }
        // Alpha by component
        Map<String, File> componentMap = new TreeMap<String, File>();
        for (File dir : this.componentsDir.listFiles()) {
            if (dir.isDirectory() && !referenceComponents.contains(dir.getName())) {
                componentMap.put(dir.getName(), dir);
            }
        }
        this.extractedFiles = new HashSet<String>();
        for (File compDir : componentMap.values()) {
            File modelDir = new File(compDir, "model");
            if (modelDir.exists()) {
                for (File f : modelDir.listFiles()) {
                    if (!f.isDirectory() && f.getName().endsWith(".emx")) {
                        XMLElement output = XMLElement.getDocumentElement(this.extractedModel);
                        // File tagging is on, which the incremental path needs so it can strip
                        // elements per file later. The returned set also includes files pulled in
                        // by reference.
                        this.extractedFiles.addAll(FragmentParser.parse(this.componentsDir, f, output, this.errorLog, true, true));
                    }
                }
            }
        }
    }

    private void incrementalExtract(List<String> changedFileList) {

        String root = this.componentsDir.getPath();
        for (String changedFile : changedFileList) {
            String localFile = changedFile;
            // Local names are relative to the components directory, without a leading separator
            if (changedFile.startsWith(root + File.separator)) {
                localFile = changedFile.substring(root.length() + 1);
            }
            // Changed files that never took part in extraction, such as configuration files, are
            // ignored.
            if (extractedFiles.contains(localFile)) {
                // File is associated with model extraction (rather than config etc)
                changedFiles.put(localFile, new File(this.componentsDir, localFile).getPath());
            }
        }

        if (changedFiles.isEmpty()) {
            return;
        }

        // Clone the extracted model into a new DOM in order to perform the incremental update
        Document clonedModel = XMLUtil.newDocument();
        // The update runs on a copy, so the stored model is replaced only after a complete
        // re-parse.
        Node docElem = clonedModel.importNode(extractedModel.getDocumentElement(), true);
        clonedModel.appendChild(docElem);

        XMLElement model = XMLElement.getDocumentElement(clonedModel);
        // Remove all elements that are "changed", we will re-parse them
        for (XMLElement child : model.children()) {
            // Only top-level elements are checked. Nested children such as attributes are removed
            // together with their owning element.
            if (changedFiles.containsKey(child.getAttribute("ext_fid"))) {
                model.removeChild(child);
            }
        }

        // Now it is just a matter of re-parsing only the changed files directives
        for (String changedFile : changedFiles.values()) {
            // Recursion is off because referenced files keep their own tagged elements and are
            // re-parsed only if they changed themselves. Files newly added by a changed file are
            // not added to extractedFiles.
            FragmentParser.parse(this.componentsDir, new File(changedFile), model, errorLog, false, true);
        }

        if (this.errorLog.toString().length() > 0) {
            System.out.println(this.errorLog.toString());
        }
        this.extractedModel = clonedModel;
    }

    /**
     *
     * @param incremental if true, then will attempt incremental build if possible
     * @param changedFiles the list of changed files (relative or absolute)
     * @return a fixed-up copy of the extracted model
     */
    public Document extract(boolean incremental, List<String> changedFiles) {

        this.errorLog = new MessageLogger();
        if (this.fullBuildRequired || !incremental) {
            this.extractedModel = XMLUtil.newDocument();
            XMLElement.appendDocumentElement(this.extractedModel, "MODEL");
            this.changedFiles.clear();
            fullExtract();
            this.fullBuildRequired = false;
        } else {
            incrementalExtract(changedFiles);
            this.changedFiles.clear();
        }

        // Clone the model, as we are going to stomp over it during fixup stage
        ModelCloner mc = new ModelCloner();
        Document clonedModel = XMLUtil.newDocument();
        Node docElem = clonedModel.importNode(extractedModel.getDocumentElement(), true);
        clonedModel.appendChild(docElem);

        mc.fixup(this.modelName, clonedModel, this.referenceModels, this.errorLog);
        if (this.errorLog.toString().length() > 0) {
            System.out.println(this.errorLog.toString());
        }
        return clonedModel;
    }
}
