/*
 * Stand-in for the softphone SDK's MergeableNodeAttributes (outside code): who a merged value comes
 * from.
 */
package cz.dorvezo.libsoftphone.mergeable;

public final class MergeableNodeAttributes {

	private static final MergeableNodeAttributes GUI = new MergeableNodeAttributes();

	private MergeableNodeAttributes() {
	}

	public static MergeableNodeAttributes gui() {
		return GUI;
	}
}
