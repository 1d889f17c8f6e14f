/**
 * An actor's open script blocks: for each, its kind, its counter, and the pc of its body.
 */
final class ScriptStack {

	int[] returns = new int[8];
	int[] kind = new int[8];
	int[] count = new int[8];
	/**
	 * The innermost open block; the arrays allow eight levels.
	 */
	int top;

	/**
	 * Back to the start of the script with no block open.
	 */
	public final void reset() {

		top = 0;
		returns[0] = 0;
		kind[0] = 0;
	}

} // ScriptStack
