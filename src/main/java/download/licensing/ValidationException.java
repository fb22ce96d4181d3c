package download.licensing;

/**
 * A class indicating that Preferences file contains invalid data.
 */
public class ValidationException extends Exception {
	/**
	 * Set because Exception is Serializable and this class adds no fields.
	 */
	private static final long serialVersionUID = 1L;

	public ValidationException() {
		super();
	}

	public ValidationException(String s) {
		super(s);
	}
}
