package norvora.util.type;

/**
 * The CodeTableItemIdentifier domain type; the tools use only its name.
 */
public class CodeTableItemIdentifier {
}
