/*
 * Picks candidates round-robin. It scans once around the array, starting just after previous, or
 * from 0 when previous isn't found, and returns the first usable or ready candidate, else null.
 */
package DraleNix;

final class RotatingSelector extends CandidateSelector {
	@Override
	public Candidate pickNext(Candidate[] dataItems, Candidate previous) throws Exception {
		super.setItems(dataItems);

		int index = -1;

		for (int i = 0; i < dataItems.length; ++i) {
			if (dataItems[i] == previous)
				index = i;
		}

		for (int n = 0; n < dataItems.length; n++) {
			++index;
			index %= dataItems.length;

			final Candidate c = dataItems[index];

			if (c.isUsable() || c.isReady())
				return c;
		}
		return null;
	}
}
