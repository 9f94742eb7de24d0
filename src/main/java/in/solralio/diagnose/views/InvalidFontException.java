/*
 * Checked exception for a font asset that could not be loaded; each of its four constructors just
 * forwards to Exception.
 */
package in.solralio.diagnose.views;

class InvalidFontException  extends Exception{

	private static final long serialVersionUID = 1L;

	public InvalidFontException() {
		super();
	}

	public InvalidFontException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidFontException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidFontException(Throwable throwable) {
		super(throwable);
	}

}
