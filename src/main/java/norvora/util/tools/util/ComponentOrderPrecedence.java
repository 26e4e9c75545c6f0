package norvora.util.tools.util;

import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Component order order to apply considering the current properties settings
 * for server components and locales.
 */
public final class ComponentOrderPrecedence {

  /**
   * Private Constructor.
   */
  private ComponentOrderPrecedence() {

    // Shouldn't be instantiated
  }

  /**
   * Returns an ordered list of {@link File} objects that represent the component
   * directory location <br>
   * For example [[Core, en],[BMS, fr],[EJR, ja]] where each couple represent the
   * component name and the locale attached.
   *
   * @param componentDirectory
   *          Component directory.
   *
   * @param componentOrder
   *          Component order to apply.
   *
   * @param localeList
   *          List of locales to look for.
   *
   * @return File List representing a component directory location from the
   *         highest to the lowest precedence.
   */
  public static List<File> getComponentOrder(String componentDirectory,
      String componentOrder, String localeList) {

    List<File> resultList = new ArrayList<File>();
    // The returned list has core, if present, at index 0; the other directories follow in
    // listFiles order.
    List<ComponentDirectory> availableComponents = getActualComponents(componentDirectory);
    // check if the server exists and the components directory exists
    if (availableComponents.size() == 0) {
      return resultList;
    }

    ComponentDirectory coreDirectory = availableComponents.get(0);
    boolean coreExists;

    // See if the core directory exists, we first should be ordered at the
    // beginning of the List because
    // we are ordered accordingly

    if (coreDirectory.getComponentName().equals(kCoreComponentName)) {
      availableComponents.remove(0);
      coreExists = true;
    } else {

      coreExists = false;
    }

    // Components named in the order string are moved from the available list into resultList,
    // highest precedence first; whatever remains is added after the core directory.
    applyComponentOrder(componentOrder, localeList, resultList,
        availableComponents);

    // Apply the core and add it as the last defined.
    if (coreExists) {
      // Core was removed from the available list before ordering, and processComponent refuses the
      // plain "core" name, so core is always placed after every explicitly ordered component.
      // Locale-suffixed core directories such as core_fr can still be ordered by
      // applyComponentOrder, ahead of core itself.
      resultList.add(coreDirectory.getDirectory());
    }

    // Let's apply the Vendor alphabetical order.
    sortComponentsByName(availableComponents);

    // Add the rest in.

    for (int i = 0; i < availableComponents.size(); i++) {
      ComponentDirectory compObj = availableComponents.get(i);
      resultList.add(compObj.getDirectory());
    }

    return resultList;
  }

  /**
   * Returns a list of component directory location <br>
   * ordered furstly by their relevant core component name
   *
   * @param componentDirectory
   *          Component directory.
   *
   * @param componentOrder
   *          Component order to apply.
   *
   * @param localeList
   *          List of locales to look for.
   *
   * @return File List representing a component directory location from the
   *         highest to the lowest precedence.
   */
  public static List<File> getComponentOrderForData(String componentDirectory,
      String componentOrder, String localeList) {

    List<File> resultList = new ArrayList<File>();
    List<ComponentDirectory> availableComponents = getActualComponents(componentDirectory);
    // check if the server exists and the components directory exists
    if (availableComponents.size() == 0) {
      return resultList;
    }

    ComponentDirectory coreDirectory = availableComponents.get(0);
    List<ComponentDirectory> coreList = new ArrayList<ComponentDirectory>();
    boolean coreExists;

    // See if the core directory exists at the beginning of the List
    // that we have been ordered accordingly
    if (coreDirectory.getComponentName().equals(kCoreComponentName)) {
      availableComponents.remove(0);
      coreList.add(coreDirectory);
      coreExists = true;

      // add the other core named directories to be ordered
      for (int i = 0; i < availableComponents.size(); i++) {
        // Any name starting with "core", such as core_fr or coreext, is collected; i is
        // decremented after removal so the element that shifts into slot i is not skipped.
        if ((availableComponents.get(i).getComponentName().length() >= 4)
            && (availableComponents.get(i).getComponentName().substring(0, 4)
                .equals(kCoreComponentName))) {

          coreList.add(availableComponents.get(i));
          availableComponents.remove(i);
          i--;
        }
      }
    } else {

      coreExists = false;
    }

    // Apply the ordering for the other componets
    applyComponentOrderForDmx(componentOrder, localeList, resultList,
        availableComponents);

    // Apply core components if they exist last and secondly
    // using layer-based ordering
    if (coreExists) {
      // Core directories are ordered by locale using only the component name "core". Unmatched
      // core variants follow alphabetically, after all explicitly ordered non-core components.
      applyComponentOrderForDmx(kCoreComponentName, localeList, resultList,
          coreList);

      // Now apply Vendor alphabetical order;
      sortComponentsByName(coreList);

      for (int i = 0; i < coreList.size(); i++) {
        ComponentDirectory compObj = coreList.get(i);
        resultList.add(compObj.getDirectory());
      }
    }

    // apply Vendor alphabetical ordering to all remaining components
    sortComponentsByName(availableComponents);
    for (int i = 0; i < availableComponents.size(); i++) {
      ComponentDirectory compObj = availableComponents.get(i);
      resultList.add(compObj.getDirectory());
    }
    return resultList;
  }

  /**
   * Returns a list of component directory location <br>
   * ordered for retrieving short names
   *
   * @param componentDirectory
   *          Component directory.
   *
   * @param componentOrder
   *          Component order to apply.
   *
   * @param localeList
   *          List of locales to look for.
   *
   * @return File List representing a component directory location from the
   *         highest to the lowest precedence.
   */
  public static List<File> getComponentOrderForShortNames(
      String componentDirectory, String componentOrder, String localeList) {

    List<File> resultList = new ArrayList<File>();
    List<ComponentDirectory> availableComponents = getActualComponents(componentDirectory);
    // check if the server exists and the components directory exists
    if (availableComponents.size() == 0) {
      return resultList;
    }

    ComponentDirectory coreDirectory = availableComponents.get(0);
    boolean coreExists;

    // See if the core directory exists, we first should be ordered at the
    // beginning of the List because
    // we are ordered accordingly

    if (coreDirectory.getComponentName().equals(kCoreComponentName)) {
      availableComponents.remove(0);
      coreExists = true;
    } else {

      coreExists = false;
    }

    applyComponentOrder(componentOrder, localeList, resultList,
        availableComponents);

    // reverse the ordered components.
    Collections.reverse(resultList);

    // Now apply vendor alphabetical order;
    sortComponentsByName(availableComponents);

    for (int i = 0; i < availableComponents.size(); i++) {
      ComponentDirectory compObj = availableComponents.get(i);
      resultList.add(compObj.getDirectory());
    }

    if (coreExists) {
      // put core first.
      resultList.add(0, coreDirectory.getDirectory());
    }

    return resultList;
  }

  /**
   * Componentlist reordered by component name.
   *
   * @param componentDirectoryList
   *          List of component directory locations.
   */
  private static void sortComponentsByName(
      List<ComponentDirectory> componentDirectoryList) {

    try {

      Collections.sort(componentDirectoryList,
          new Comparator<ComponentDirectory>() {

            @Override
            public int compare(ComponentDirectory o1, ComponentDirectory o2) {

              String d1 = o1.getComponentName();
              String d2 = o2.getComponentName();

              // Plain compareTo puts upper-case names before lower-case ones.
              return d1.compareTo(d2);
            }
          });

    } catch (ClassCastException e) {

      System.out.println(kCannotSortMessage);
    }
  }

  /**
   * Apply component order by updating component directory list according to locale
   * priority.
   *
   * @param componentOrder
   *          Component order to apply.
   *
   * @param localeList
   *          List of locales to look for.
   *
   * @param componentListOut
   *          List of component location ordered by locale.
   *
   * @param availableComponentsList
   *          List of available components list
   */
  private static void applyComponentOrder(String componentOrder,
      String localeList, List<File> componentListOut,
      List<ComponentDirectory> availableComponentsList) {

    if (componentOrder == null) {
      return;
    }

    StringTokenizer serverComponentOrderTokenizer = new StringTokenizer(
        componentOrder + kComma + kCoreComponentName, kComma);
    while (serverComponentOrderTokenizer.hasMoreTokens()) {
      String currentComponentName = serverComponentOrderTokenizer.nextToken()
          .trim();

      // For each component the order tried is component_lang_COUNTRY, then component_lang, then
      // the neutral name, per locale in list order. For example, with "fr_CA" the order is
      // X_fr_CA, X_fr, then X.
      if (!StringUtil.isNullOrEmpty(localeList)) {
        // check the specific component exists where the component
        // is holding a locale suffix.
        StringTokenizer serverLocaleListTokenizer = new StringTokenizer(
            localeList, kComma);
        while (serverLocaleListTokenizer.hasMoreTokens()) {

          String currentLocale = serverLocaleListTokenizer.nextToken().trim();

          // FIRST choice: check the component that contains a country suffix.
          processComponent(componentListOut, availableComponentsList,
              currentComponentName + "_" + currentLocale);

          // SECOND choice: check if the component that
          // contains a language suffix only.
          int countrySepIndex = currentLocale.indexOf("_");
          // Index 0 is excluded, so a locale that starts with "_" gets no language-only lookup.
          if (countrySepIndex > 0) {

            // if so, check if the language-only component exists.
            processComponent(componentListOut, availableComponentsList,
                currentComponentName + "_"
                    + currentLocale.substring(0, countrySepIndex));
          }
        }

      }

      // THIRD choice: check if the component
      // contains no language/country (neutral)
      processComponent(componentListOut, availableComponentsList,
          currentComponentName);
    }
  }

  /**
   * Apply component order for DMX by updating component directory list according
   * to locale priority.
   *
   * @param componentOrder
   *          Component order to apply.
   *
   * @param localeList
   *          List of locales to look for.
   *
   * @param componentListOut
   *          List of component location ordered by locale.
   *
   * @param availableComponentsList
   *          List of available components list
   */
  private static void applyComponentOrderForDmx(String componentOrder,
      String localeList, List<File> componentListOut,
      List<ComponentDirectory> availableComponentsList) {

    if (componentOrder == null) {
      return;
    }

    // get the DMX locale code, and use that first
    // with precedence over all other locales
    String dmxLocale = Configuration.getProperty("norvora.dmx.locale");
    // If no DMX locale is configured, "en" is used, meaning the neutral component is taken first.
    if (dmxLocale == null) {
      dmxLocale = kEnLocale;
    }

    StringTokenizer serverComponentOrderTokenizer = new StringTokenizer(
        componentOrder, kComma);
    while (serverComponentOrderTokenizer.hasMoreTokens()) {
      String currentComponentName = serverComponentOrderTokenizer.nextToken()
          .trim();

      if (dmxLocale.equals(kEnLocale)) {

        // FIRST choice: check the component that contains no language/country
        // (neutral)
        processComponentforDmx(componentListOut, availableComponentsList,
            currentComponentName);
      } else {

        // check if the component that contains a country suffix exists.
        ComponentDirectory searchObject = new ComponentDirectory(new File(
            currentComponentName + "_" + dmxLocale));
        if (availableComponentsList.contains(searchObject)) {
          // if so, take the first available component that contains a country
          // suffix.
          processComponentforDmx(componentListOut, availableComponentsList,
              currentComponentName + "_" + dmxLocale);
        } else {
          // SECOND choice: check if the component that
          // contains a language suffix only.
          int countrySepIndex = dmxLocale.indexOf("_");
          if (countrySepIndex > 0) {
            // An English DMX locale such as en_US maps to the neutral component, because English
            // content is held in the unsuffixed directory. A DMX locale with no "_" and no exact
            // match adds nothing at this step.
            if (dmxLocale.substring(0, countrySepIndex).equals(kEnLocale)) {

              // check the component that contains no language/country (neutral)
              processComponentforDmx(componentListOut, availableComponentsList,
                  currentComponentName);
            } else {
              // if so, take the component that contains a language suffix only
              processComponentforDmx(componentListOut, availableComponentsList,
                  currentComponentName + "_"
                      + dmxLocale.substring(0, countrySepIndex));
            }

          }
        }
      }

      // now proceed with other locales one by one
      if (!StringUtil.isNullOrEmpty(localeList)) {

        // check the specific component exists where the component
        // is holding a locale suffix.
        StringTokenizer serverLocaleListTokenizer = new StringTokenizer(
            localeList, kComma);
        while (serverLocaleListTokenizer.hasMoreTokens()) {

          String currentLocale = serverLocaleListTokenizer.nextToken().trim();

          // if the locale equals "en"
          if (currentLocale.equals(kEnLocale)) {
            // skip the suffix checks
            // and simply check the neutral component
            processComponentforDmx(componentListOut, availableComponentsList,
                currentComponentName);
            continue;
          }

          // FIRST choice: check the component that contains a country suffix.
          processComponentforDmx(componentListOut, availableComponentsList,
              currentComponentName + "_" + currentLocale);

          // SECOND choice: check if the component that
          // contains a language suffix only.
          int countrySepIndex = currentLocale.indexOf("_");
          if (countrySepIndex > 0) {

            // get the language-only component content
            processComponentforDmx(componentListOut, availableComponentsList,
                currentComponentName + "_"
                    + currentLocale.substring(0, countrySepIndex));
          }
        }
      }

      // THIRD choice: check the component that contains no language/country
      // (neutral)
      processComponentforDmx(componentListOut, availableComponentsList,
          currentComponentName);
    }
  }

  /**
   * Update componentListOut when a component exist with the new locale.
   *
   * @param componentListOut
   *          List of component location to add elements.
   *
   * @param availableComponentsList
   *          List of available components.
   *
   * @param componentName
   *          Component name to check.
   */
  private static void processComponent(List<File> componentListOut,
      List<ComponentDirectory> availableComponentsList, String componentName) {

    ComponentDirectory searchObject = new ComponentDirectory(new File(
        componentName));
    // Plain "core" is never taken here, which keeps it for the caller to place explicitly.
    if (availableComponentsList.contains(searchObject)
        && (!componentName.equals(kCoreComponentName))) {
      // Get the ComponentDirectory Object at the searched element position.
      int index = availableComponentsList.indexOf(searchObject);
      ComponentDirectory component = availableComponentsList.get(index);

      // add it to out list.
      componentListOut.add(component.getDirectory());
      // remove it from the available components list
      availableComponentsList.remove(searchObject);
    }

  }

  /**
   * Update componentListOut when a component exist with the new locale.
   *
   * @param componentListOut
   *          List of component location to add elements.
   *
   * @param availableComponentsList
   *          List of available components.
   *
   * @param componentName
   *          Component name to check.
   */
  private static void processComponentforDmx(List<File> componentListOut,
      List<ComponentDirectory> availableComponentsList, String componentName) {

    ComponentDirectory searchObject = new ComponentDirectory(new File(
        componentName));
    if (availableComponentsList.contains(searchObject)) {
      // Get the ComponentDirectory Object at the searched element position.
      int index = availableComponentsList.indexOf(searchObject);
      ComponentDirectory component = availableComponentsList.get(index);

      // add it to out list.
      componentListOut.add(component.getDirectory());
      // remove it from the available components list
      availableComponentsList.remove(searchObject);
    }

  }

  /**
   * Returns the actual componet directories inside the components
   * directory. These are the components that have physically been deployed
   * into the server Directory.
   *
   * @param serverDirectory
   *          Server directory to be read the components from.
   *
   * @return List of {@link File} objects representing the components
   *         that exists.
   */
  private static List<ComponentDirectory> getActualComponents(
      String serverDirectory) {

    File componentsDirectory = new File(serverDirectory + File.separator
        + kComponentsDirectory);
    List<ComponentDirectory> directories = new ArrayList<ComponentDirectory>();
    File[] allFiles = componentsDirectory.listFiles();

    // A missing or unreadable components directory gives an empty list, so the callers return
    // empty lists.
    if (allFiles == null) {
      return directories;
    }

    for (int i = 0; i < allFiles.length; i++) {
      File file = allFiles[i];

      if (file.isDirectory() && !file.getName().equals(kCoreComponentName)) {
        directories.add(new ComponentDirectory(file));

      } else if (file.isDirectory() && file.getName().equals(kCoreComponentName)) {

        // Core is put first so the callers can find it at index 0.
        directories.add(0, new ComponentDirectory(file));
      }
    }

    return directories;
  }

  /**
   * Get messsage component order.
   *
   * @param componentList
   *          Given list of component of {@link File} to create the filter on.
   *
   * @return Filtered component list containing only messages.
   */
  public static List<File> getMessageComponentOrder(List<File> componentList) {

    return createFilter(kMessageDirectoryName, componentList);
  }

  /**
   * Get codetable component order.
   *
   * @param componentList
   *          Given list of component of {@link File} to create the filter on.
   *
   * @return Filtered component list containing only codetables.
   */
  public static List<File> getCodetableComponentOrder(List<File> componentList) {

    return createFilter(kCodetableDirectoryName, componentList);
  }

  /**
   * Get batch uims implementations component order.
   *
   * @param componentList
   *          Given list of component of {@link File} to create the filter on.
   *
   * @return Filtered component list containing only batch-uims.
   */
  public static List<File> getBatchComponentOrder(List<File> componentList) {

    return createFilter("batch", componentList);
  }

  /**
   * Get events component order.
   *
   * @param componentList
   *          Given list of component of {@link File} to create the filter on.
   *
   * @return Filtered component list containing only events.
   */
  public static List<File> getEventsComponentOrder(List<File> componentList) {

    return createFilter(kEventsDirectoryName, componentList);
  }

  /**
   * Get directory component order.
   *
   * @param componentList
   *          List of component {@link File} to create the directory filter on
   *
   * @param dirName
   *          the name of the directory in the component to filter on
   *
   * @return Filtered component list containing only the named directories.
   */
  public static List<File> getComponentOrderForDir(List<File> componentList,
      String dirName) {

    return createFilter(dirName, componentList);
  }

  /**
   * Get preferences component order.
   *
   * @param componentList
   *          Given list of component of {@link File} to create the filter on.
   *
   * @return Filtered component list containing only properties.
   */
  public static List<File> getPropertiesComponentOrder(List<File> componentList) {

    return createFilter(kPropertiesDirectoryName, componentList);
  }

  /**
   * Creates filter.
   *
   * @param directoryName
   *          given directory name to be filtered.
   *
   * @param componentList
   *          given list of component {@link File} to create the filter on.
   *
   * @return Filter object
   */
  private static List<File> createFilter(String directoryName,
      List<File> componentList) {

    List<File> directoryList = new LinkedList<File>();
    AFileFilter filter = new AFileFilter(directoryName);
    for (int i = 0; i < componentList.size(); i++) {
      File componentInfo = componentList.get(i);

      if (componentInfo.isDirectory()) {
        File[] matchingDirectories = componentInfo.listFiles(filter);
        if (matchingDirectories != null && matchingDirectories.length > 0) {
          // Only the first match for each component is kept, and components without one are
          // dropped, while the input order is kept.
          directoryList.add(matchingDirectories[0]);
        }
      }
    }
    return directoryList;
  }

  // ---------------------------------------------------------------------------
  // Members.
  // ---------------------------------------------------------------------------

  /** Static constant: {@value} */
  private static final String kComma = ",";

  /** Static constant: {@value} */
  private static final String kComponentsDirectory = "components";

  /** Static constant: {@value} */
  private static final String kCoreComponentName = "core";

  /** Static constant: {@value} */
  private static final String kMessageDirectoryName = "message";

  /** Static constant: {@value} */
  private static final String kCodetableDirectoryName = "codetable";

  /** Static constant: {@value} */
  private static final String kEventsDirectoryName = "events";

  /** Static constant: {@value} */
  private static final String kPropertiesDirectoryName = "properties";

  /** Static constant: {@value} */
  private static final String kEnLocale = "en";

  /** Static constant: {@value} */
  private static final String kCannotSortMessage = "The components "
      + "not included in SERVER_COMPONENT_ORDER cannot be sorted alphabetically";
}
