package app.platform;

/**
 * Has no members; createInstance hands an instance to CymerenConfigParser.
 */
public class DefaultLoader {
}
