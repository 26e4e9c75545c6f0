package norvora.util.tools.generator.code;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;

import java.util.Vector;

/**
 * A command line parser.
 */
public class CommandParser {

  // ___________________________________________________________________________
  // "Instance" data - accessed only through this instance

  private String strMainArgument; // main argument specified on command line

  /**
   * Returned by getMainArgument when no main argument was given on the command line.
   */
  private String strMainArgumentDefault; // main argument if not specified on

  // command line

  // ___________________________________________________________________________
  // Nested classes

  /**
   * Each of these entities is an option or operand which can be found on the
   * command line.
   */
  private static final class OptionEntry {

    // ________________________________________________________________________
    // "Instance" data

    private final String strName; // option name

    /**
     * A non-empty default also marks the option as one that takes a value; see needsValue.
     */
    private final String strDefaultValue; // default value for strValue

    private final String strHelp; // help message

    private String strValue; // value of this option retrieved

    // from default, command line
    // or option value
    private boolean bPresent; // Was option present on the command line?

    /**
     * Constructor.
     *
     * @param name
     *          The name of the command line option.
     * @param defaultValue
     *          The default value if no value is specified for the command line
     *          option, or the command line option argument is not present.
     * @param help
     *          The help text.
     */
    OptionEntry(String name, String defaultValue, String help) {

      strName = name;
      strDefaultValue = defaultValue;
      strHelp = help;
      bPresent = false;
    }

    /**
     * Reset option.
     */
    void clear() {

      // An empty value makes getValue fall back to the default. strValue stays null until clear
      // runs, which parseCommandLine does first.
      strValue = "";
      bPresent = false;
    }

    /**
     * Gets the value of the option.
     *
     * @return The value of the option.
     */
    String getValue() {

      // An explicitly empty value is treated as absent, and the default is returned.
      if (strValue.length() == 0) {
        return strDefaultValue;
      }
      return strValue;
    }

    /**
     * Set value based on command line. The option value is present on the
     * command line.
     *
     * @param value
     *          The option value.
     */
    void setValue(String value) {

      strValue = value;
      bPresent = true;
    }

    /**
     * Set option value based on the supplied value.
     *
     * @param value
     *          The option value.
     * @return <code>false</code> if no value present.
     */
    boolean setValueFromTail(String value) {

      bPresent = true;

      // If option is -xsomething, we take 'something' to be the value
      // of option 'x'. If only -x is present we shall have to move to the
      // next command line argument in order to pick up the option's value.

      int start;

      // The name arrives without its leading '-', so for option "o" the text "ofile" gives the
      // value "file"; otherwise the first character is dropped.
      if (value.startsWith(strName)) {
        start = strName.length();
      } else {
        start = 1;
      }

      strValue = value.substring(start);
      return strValue.length() > 0;
    }

    /**
     * Mark the option as present and check the supplied name against it.
     *
     * @param name
     *          The option name.
     * @return <code>true</code> if the name matches this option.
     */
    boolean checkNoValue(String name) {

      bPresent = true;

      // A single letter matches any option whose name starts with that letter.
      if (name.length() == 1) {
        return strName.startsWith(name);
      }

      return name.equals(strName);
    }

    /**
     * Check if option is present.
     *
     * @return <code>true</code> if option present.
     */
    boolean isPresent() {

      return bPresent;
    }

    /**
     * Does the command line option require a value?
     *
     * @return <code>true</code> if command line option does require a
     *         command line value.
     */
    boolean needsValue() {

      return strDefaultValue.length() > 0;
    }

    /**
     * Generate help line regarding this command line option.
     *
     * @return The help line.
     */
    String helpLine() {

      return "-" + strName + "\t" + strHelp;
    }

  }

  // ___________________________________________________________________________
  // "Instance data"

  private final Vector<OptionEntry> options = new Vector<>();

  private final Vector<String> mainArgumentsVector = new Vector<>();

  private final Vector<NameValuePair> nameValueVector = new Vector<>();

  // ___________________________________________________________________________
  // Nested classes

  /**
   * Holds a name/value pair for options that can have values, e.g '-x fred'
   */
  private static final class NameValuePair {

    // ________________________________________________________________________

    // "Instance" data

    private String name = ""; //$NON-NLS-1$

    private String value = ""; //$NON-NLS-1$

    /**
     * Constructor.
     *
     * @param newName
     *          The option name.
     * @param newValue
     *          The option value.
     */
    NameValuePair(String newName, String newValue) {

      this.name = newName;
      this.value = newValue;
    }
  }

  // ___________________________________________________________________________

  /**
   * Is main argument present.
   *
   * @return <code>true</code> if the main argument has be found whilst
   *         parsing the command line.
   *
   * i.e. the name of the file to process.
   */
  public final boolean argumentIsPresent() {

    // strMainArgument is null until parseCommandLine has run clear, so this must not be called
    // before parsing.
    return strMainArgument.length() != 0;
  }

  /**
   * Clear the command line argument table.
   */
  private void clear() {

    for (int i = 0; i < options.size(); i++) {
      option(i).clear();
    }
    strMainArgument = "";
  }

  /**
   * Define a command line option with no help.
   *
   * @param option
   *          The name of the option, e.g. -c
   * @param defaultValue
   *          The default value for the option if none is supplied.
   */
  public final void defineOption(String option, String defaultValue) {

    defineOption(option, defaultValue, "");
  }

  /**
   * Set the details of a particular command line option.
   *
   * @param option
   *          Option letters.
   * @param defaultValue
   *          The default value to assign if none is supplied. Leave blank (""),
   *          if option never takes a value.
   * @param help
   *          The help message.
   */
  public final void defineOption(String option, String defaultValue,
    String help) {

    OptionEntry oe = new OptionEntry(option, defaultValue, help);

    // The lookup is an exact name match, even though the message also mentions a shared first
    // letter.
    int idx = getOptionIndex(option);

    if (idx == -1) {
      options.addElement(oe);
    } else {
      System.err.println("Option defined twice or same first letter: "
        + option);
      // A later definition replaces the earlier one and keeps its position in the list.
      options.setElementAt(oe, idx);
    }
  }

  /**
   * Return the main argument. This is the non-option argument, usually the
   * filename, that must be specified on the command line.
   *
   * @return The main argument.
   */
  public final String getMainArgument() {

    if (strMainArgument.length() > 0) { return strMainArgument; }
    return strMainArgumentDefault;
  }

  /**
   * Return multiple main arguments.
   *
   * @return The multiple main arguments.
   */
  public String[] getMultipleMainArguments() {

    String[] result = mainArgumentsVector.toArray(new String[mainArgumentsVector
      .size()]);

    return result;
  }

  /**
   * Get multiple option values for a particular option.
   *
   * @param optionName
   *          The name of the option.
   * @return The multiple option values.
   */
  public String[] getMultipleOption(String optionName) {

    Vector<String> optionValuesVector = new Vector(nameValueVector.size());

    for (int i = 0; i < nameValueVector.size(); i++) {
      NameValuePair optionSet = nameValueVector.get(i);

      if (optionSet.name.equals(optionName)) {
        optionValuesVector.add(optionSet.value);
      }
    }

    String[] result = optionValuesVector.toArray(new String[optionValuesVector
      .size()]);

    return result;
  }

  /**
   * Get the value of an option.
   *
   * @param option
   *          The option for which the value is to be returned
   * @return The value of the option
   */
  public final String getOption(String option) {

    int idx = getOptionIndex(option);

    if (idx > -1) { return option(idx).getValue(); }

    return "";
  }

  /**
   * Get the index of the specified option.
   *
   * @param option
   *          The command line option to retrieve.
   * @return The index of the option element.
   */
  private int getOptionIndex(String option) {

    for (int i = 0; i < options.size(); i++) {
      if (option(i).strName.equals(option)) { return i; }
    }
    return -1;
  }

  /**
   * Get the index of the value-taking option whose name starts the argument,
   * preferring the longest name.
   *
   * @param argument
   *          The argument without its leading '-'.
   * @return The index of the option element, or -1.
   */
  private int getAttachedOptionIndex(String argument) {

    int found = -1;
    for (int i = 0; i < options.size(); i++) {
      OptionEntry entry = option(i);
      if (entry.needsValue() && entry.strName.length() > 0
        && argument.startsWith(entry.strName)
        && (found == -1 || entry.strName.length() > option(found).strName.length())) {
        found = i;
      }
    }
    return found;
  }

  /**
   * Get option at the specified index.
   *
   * @param index
   *          Index of the option.
   * @return Option at specified index.
   */
  private OptionEntry option(int index) {

    return options.elementAt(index);
  }

  /**
   * Check if option is present.
   *
   * @param option
   *          The name of the option to check.
   * @return <code>true</code> if the specified option is present, otherwise
   *         <code>false</code>.
   */
  public final boolean optionIsPresent(String option) {

    int idx = getOptionIndex(option);

    return (idx != -1) && option(idx).isPresent();
  }

  /**
   * Parse the command line arguments. Arguments which are not options are
   * collected as main arguments; unknown options are reported.
   *
   * @param arguments
   *          The command line arguments.
   * @return boolean returns true if command line was parsed OK.
   * @throws GeneratorException
   *           If reporting an unknown option raises an error.
   */
  public boolean parseCommandLine(String[] arguments)
    throws GeneratorException {

    // Only option values and the main argument are reset; mainArgumentsVector and nameValueVector
    // keep growing if the command line is parsed again.
    clear();

    int idx;
    int i;

    for (i = 0; i < arguments.length; i++) {
      if (arguments[i] == null || arguments[i].length() == 0) {
        continue;
      }

      // A bare "-" gives an empty option name.
      if (arguments[i].charAt(0) == '-') {
        String optionName = arguments[i].substring(1);
        idx = getOptionIndex(optionName);
        if (idx == -1) {
          idx = getAttachedOptionIndex(optionName);
        }
        if (idx > -1) {
          if (option(idx).needsValue()) {
            // A value attached to the option is tried first; the next argument is consumed only
            // when there is none.
            if (!option(idx).setValueFromTail(optionName)) {
              // Move to next argument:
              i++;
              if (i == arguments.length) {
                System.err.println("Last option requires a value!");
                printHelp();
                return false;
              }
              option(idx).setValue(arguments[i]);

              // Only values given as a separate argument are recorded here, so getMultipleOption
              // returns only those.
              nameValueVector.add(new NameValuePair(optionName, arguments[i]));
            }
          } else {
            if (!option(idx).checkNoValue(optionName)){
              System.err.println("Option doesn't support a value: "
                              + optionName);
              printHelp();
              return false;
          }
        }
        } else {
          // Unknown options are reported, but parsing continues and the method can still return
          // true.
          MsgFactory.msg(21130).arg(optionName).report();
        }
      } else {
        mainArgumentsVector.add(arguments[i]);
        // The first non-option argument becomes the main argument; all of them are collected in
        // mainArgumentsVector.
        if (strMainArgument.length() == 0) {
          strMainArgument = arguments[i];
        }
      }
    }
    return true;
  }

  /**
   * Display command line syntax and explanation of options. This is called
   * whenever we detect one or more errors with the command line.
   */
  public final void printHelp() {

    System.out.println("Option\tDescription");
    System.out.println("------\t-----------");

    for (int i = 0; i < options.size(); i++) {
      System.out.println(option(i).helpLine());
    }
  }

  /**
   * Set the main argument to use if none is given on the command line.
   *
   * @param arg
   *          Main argument default to be defined.
   */
  public final void setMainArgumentDefault(String arg) {

    strMainArgumentDefault = arg;
  }

}
