package norvora.util.type;

/**
 * The Blob domain type; the tools use only its name.
 */
public class Blob {
}
