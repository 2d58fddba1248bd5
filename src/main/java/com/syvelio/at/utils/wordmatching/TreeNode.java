/*
 * Tree node with a token, a parent link and children keyed by token; following Parent from a leaf
 * rebuilds its path.
 */
package com.syvelio.at.utils.wordmatching;

import java.util.Hashtable;
import java.util.Iterator;

public class TreeNode implements Iterable<TreeNode> {

    public TreeNode(String Token) {
        this.token = Token;
    }

    public TreeNode GetChild(String Token) {
        return _children.get(Token);
    }

    /**
     * Detaches the item from its old parent first; if a child with the same token exists, the item
     * is not stored but still points here.
     */
    public void Add(TreeNode Item) {
        if (Item.Parent != null) {
            Item.Parent._children.remove(Item.token);
        }
        Item.Parent = this;
        if (!_children.containsKey(Item.token)) {
            _children.put(Item.token, Item);
        }
    }

    @Override
    public Iterator<TreeNode> iterator() {
        return _children.values().iterator();
    }

    public int getCount() {
        return _children.size();
    }

    public String token;
    public TreeNode Parent;
    /**
     * Keys are tokens at insertion time; a token changed later is not rekeyed.
     */
    private final Hashtable<String, TreeNode> _children = new Hashtable<>();
}
