package download.licensing;

/**
 * An interface for transforming strings.
 */
public interface Obfuscator {
    /**
     * Obfuscates the original string.
     *
     * @param original the original string that will be obfuscated.
     * @param key an additional key that can be used by the obfuscator.
     * @return an obfuscated version of the original string.
     */
    String obfuscate(String original, String key);

    /**
     * Unobfuscates the previously obfuscated string.
     *
     * @param obfuscated the string that was an output of the
     * {@link #obfuscate(String, String)} method.
     * @param key an additional key that can be used by the obfuscator.
     * @return the original unobfuscated string
     * @throws ValidationException if the provided string is not in
     * correct format for deobfuscation (e.g. integrity check failed).
     */
    String unobfuscate(String obfuscated, String key) throws ValidationException;
}
