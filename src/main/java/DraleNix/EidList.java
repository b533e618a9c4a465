/*
 * A tree node that is also a list of its child nodes.
 */
package DraleNix;

import java.util.List;

interface EidList extends TreeNode, List<TreeNode>
{
	public int nodeCount();
	public TreeNode getChild(int position);
	public void addChild(TreeNode node);
	public int indexOfChild(EidList searchTerm);
}
