/*
 * Binary tree node for Huffman coding: leaves hold a symbol index and a weight, and internal nodes
 * hold the sum of their children's weights.
 */
package DraleNix;

class HuffmanNode
{
    public int weight;
    public int index;
    public HuffmanNode left, right;

    public HuffmanNode(int weight, int index)
    {
        this.weight = weight;
        this.index = index;
        this.left = null;
        this.right = null;
    }

    public HuffmanNode(HuffmanNode left, HuffmanNode right)
    {
        this.left = left;
        this.right = right;
        this.weight = left.weight + right.weight;
        this.index = -1;
    }

    /**
     * Writes each leaf's depth, its code length rather than its bit pattern, into codes[index];
     * starting from the root with code 0 gives depth counts.
     */
    public void assignCode(byte[] codes, int code)
    {
        if (this.left == null)
            codes[this.index] = (byte)code;
        else
        {
            this.left.assignCode(codes, code + 1);
            this.right.assignCode(codes, code + 1);
        }
    }
}
