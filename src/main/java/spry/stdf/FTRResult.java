/*
 * Keeps a functional test's result text beside its flags. The numeric value passed on is always 0,
 * and an empty text is shown as pass or fail from the flags.
 */
package spry.stdf;

import spry.model.Test;
import spry.model.test.TestResult;

/**
 * The result of a functional test.
 */
public class FTRResult extends TestResult {
	private String resultString;

	public FTRResult(Test test, int flags, String resultText) {
		super(test, flags, 0);
		this.resultString = resultText;
	}

	/**
	 * The FTR's RSLT_TXT, else "P" or "F".
	 */
	public String getResultString() {
		if (resultString.isEmpty())
			return isTestFailed() ? "F" : "P";
		return resultString;
	}

	@Override
	public void setResultString(String result) {
		resultString = result;
	}
}
