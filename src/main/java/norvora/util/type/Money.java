package norvora.util.type;

/**
 * The Money domain type; the tools use only its name.
 */
public class Money {
}
