/*
 * The immutable tester head and site numbers of a part; TestResultTableModel2 shows only the site
 * number.
 */
package spry.model.equipment;

public class TesterHeadSite {
	private final int headNumber;
	private final int siteNumber;

	public TesterHeadSite(int headNumber, int siteNumber) {
		this.headNumber = headNumber;
		this.siteNumber = siteNumber;
	}

	public int getHeadNumber() {
		return headNumber;
	}

	public int getSiteNumber() {
		return siteNumber;
	}
}
