/*
 * Counts outermost node and block-insert scopes: begins raise a shared depth, and each end that
 * brings depth back to zero adds one to getCount's total, so begins and ends must pair up.
 */
package melvotra.cad.in;

public class CountingImportSession extends ImportSessionStub {

	private int d_depth = 0;
	private int d_count = 0;

	public CountingImportSession() {
	}

	public boolean beginBlockInsert(String type, double[] xform, int bool16, double scale, int numTiles, double rowHeight) {
		++d_depth;
		return false;
	}

	public void endBlockInsert() {
		if (--d_depth == 0) {
			++d_count;
		}
	}


	@Override
	public long beginNode(String type, IImportSession.NodeProps props) {
		++d_depth;
		return 0;
	}

	@Override
	public void endNode() {
		if (--d_depth == 0) {
			++d_count;
		}
	}



	public int getCount() {
		return d_count;
	}
}
