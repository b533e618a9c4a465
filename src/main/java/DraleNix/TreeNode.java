package DraleNix;

interface TreeNode {
}
