/*
 * Base class for every AST node, built on ANTLR's CommonTree. completeAst walks the tree depth
 * first and calls hooks around each child, so subclasses can pick up their parts while the node's
 * start and end positions widen to cover its children; a node left without a start takes its own
 * token's position. Position queries such as findNodeAt and findPreceedingOrContainingLeaf then
 * rely on those bounds, and findDoc and containsError search the subtree.
 */
package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.ApexTreeAdaptor;
import hr.alnotor.apexeditor.parser.TokenWithDocumentation;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.Collections;
import java.util.List;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AstNode extends CommonTree {

	public static final Logger log = LoggerFactory.getLogger(AstNode.class);

	/**
	 * Weight of one line when line and column are folded into one long to compare sizes and
	 * distances.
	 */
	private static final int MAX_LINE_LEN = 1000000;

	int startLine;
	int startCol;

	/**
	 * endCol is inclusive: it is the column of the last character.
	 */
	int endLine;
	int endCol;

	public AstNode(Token payload) {
		super(payload);
	}

	public Tree dupNode() {
		return (Tree) new ApexTreeAdaptor().create(getToken());
	}

	public AstNode getParent() {
		return (AstNode) super.getParent();
	}

	/**
	 * Each child is recursed into between its two hooks, so completeAstAfterChild sees the child
	 * already complete. getChildren never returns null, so the hooks before the loop also run for
	 * leaves.
	 */
	public final void completeAst() {
		if (getChildren() != null) {
			completeAstBeforeChildren();
			for (AstNode child : getChildren()) {
				completeAstBeforeChild(child);
				child.completeAst();
				completeAstAfterChild(child);
			}
		}
		completeAstAfterChildren();
	}

	protected void completeAstBeforeChildren() {
	}

	protected void completeAstBeforeChild(AstNode child) {
	}

	/**
	 * Overrides must call super, or the bounds stop covering that child.
	 */
	protected void completeAstAfterChild(AstNode child) {
		updateBounds(child);
	}

	public void setStartToken(Token t) {
		startLine = t.getLine();
		startCol = t.getCharPositionInLine();
	}

	/**
	 * Example: token foo at column 4 gives endCol 6.
	 */
	public void setEndToken(Token t) {
		endLine = t.getLine();
		endCol = t.getCharPositionInLine() + t.getText().length() - 1;
	}

	/**
	 * The start comes from the first child seen while it is still unset, and the end only moves
	 * forward. Example: an end of 3:10 and a child ending at 3:12 moves the end to 3:12.
	 */
	private void updateBounds(AstNode child) {
		if (startLine == 0) {
			startLine = child.getStartLine();
			startCol = child.getStartCol();
		}
		if (isPositionAfterNode(child.getEndLine(), child.getEndCol())) {
			endLine = child.getEndLine();
			endCol = child.getEndCol();
		}
	}

	protected void completeAstAfterChildren() {
		if (startLine == 0) {
			Token nodeToken = this.getToken();
			if (nodeToken != null && nodeToken.getLine() > 0) {
				startLine = nodeToken.getLine();
				startCol = nodeToken.getCharPositionInLine();

				endLine = startLine;
				endCol = startCol + nodeToken.getText().length() - 1;
			}
		}
	}

	@Override
	public void addChild(Tree child) {
		super.addChild(child);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AstNode> getChildren() {
		List<AstNode> children = super.getChildren();
		if (children == null)
			children = Collections.emptyList();
		return children;
	}

	@Override
	public String toString() {
		return String.format("%s[start=%d:%d;stop=%d:%d]", getClass().getSimpleName(), startLine, startCol, endLine, endCol);
	}

	/**
	 * The search starts at this node, so a matching node returns itself; the result is null if no
	 * node matches.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findAncestorNodeOfType(Class<T> nodeType) {
		AstNode n = this;
		while (n != null && !nodeType.isInstance(n)) {
			n = n.getParent();
		}
		return (T) n;
	}

	public IScope getScope() {
		return findAncestorNodeOfType(IScope.class);
	}

	public int getStartLine() {
		return startLine;
	}

	public int getStartCol() {
		return startCol;
	}

	public int getEndLine() {
		return endLine;
	}

	public int getEndCol() {
		return endCol;
	}

	public boolean isPositionBeforeNode(int line, int col) {
		if (startLine < line || (startLine == line && startCol <= col))
			return false;
		return true;
	}

	public boolean isPositionInNode(int line, int col) {
		return isPositionInNode(this, line, col);
	}

	public boolean isPositionAfterNode(int line, int col) {
		if (endLine > line || (endLine == line && endCol >= col))
			return false;
		return true;
	}

	public boolean isPositionAtNodeEnd(int line, int col) {
		if (endLine == line && endCol + 1 == col)
			return true;
		return false;
	}

	public static boolean isPositionInNode(AstNode node, int line, int col) {
		return isPositionInRange(node.getStartLine(), node.getStartCol(), node.getEndLine(), node.getEndCol(), line, col);
	}

	/**
	 * Inclusive at both ends: the range 2:4 to 2:8 contains 2:4 and 2:8 but not 2:9.
	 */
	public static boolean isPositionInRange(int startLine, int startCol, int endLine, int endCol, int line, int col) {
		if (startLine < line && line < endLine) {
			return true;
		}
		if (startLine == line && startCol <= col && (line < endLine || endLine == line && col <= endCol)) {
			return true;
		}
		if (line == endLine && col <= endCol && (startLine < line || startLine == line && startCol <= col)) {
			return true;
		}
		return false;
	}

	/**
	 * Descends into the smallest child that contains the position or ends just before it, where
	 * size is lines times MAX_LINE_LEN plus columns. Ties keep the earlier child, and this node is
	 * returned when no child matches. Example: children 1:0-1:20 (size 20) and 1:5-1:9 (size 4)
	 * both hold 1:6, so the search goes into the second.
	 */
	public AstNode findNodeAt(int line, int col) {
		AstNode res = this;
		long shortestLen = Long.MAX_VALUE;
		for (AstNode child : getChildren()) {
			if (child.isPositionInNode(line, col) || child.isPositionAtNodeEnd(line, col)) {
				long len = (long) (child.endLine - child.startLine) * MAX_LINE_LEN + child.endCol - child.startCol;
				if (len < shortestLen) {
					shortestLen = len;
					res = child.findNodeAt(line, col);
				}
			}
		}
		return res;
	}

	/**
	 * Looks at children starting at or before the position, recursing into inner ones, and keeps
	 * the candidate whose start is nearest before the position by the same weighted distance.
	 * Example: leaves at 4:2 and 4:7 with position 4:9 give distances 7 and 2, so the 4:7 leaf
	 * wins.
	 */
	public AstNode findPreceedingOrContainingLeaf(int line, int col) {
		AstNode res = this;
		long minLeafDistance = Long.MAX_VALUE;
		for (AstNode child : getChildren()) {
			AstNode bestMatch = null;
			if (child.getChildCount() > 0) {
				if (!child.isPositionBeforeNode(line, col)) {
					bestMatch = child.findPreceedingOrContainingLeaf(line, col);
				}
			} else {
				if (!child.isPositionBeforeNode(line, col)) {
					bestMatch = child;
				}
			}
			if (bestMatch != null) {
				long leafDistance = (long) (line - bestMatch.startLine) * MAX_LINE_LEN + (col - bestMatch.startCol);
				if (leafDistance < minLeafDistance) {
					res = bestMatch;
					minLeafDistance = leafDistance;
				}
			}
		}
		return res;
	}

	public abstract boolean isCompletionNode();

	/**
	 * Prints one indented line per node, then its children one level deeper; plain CommonTree
	 * nodes show an end column one past their text.
	 */
	public static StringBuffer toStringAst(CommonTree tree, StringBuffer str, int indent) {
		ScopeNode.indent(str, indent);
		if (tree instanceof GenericAstNode) {
			final AstNode node = (AstNode) tree;
			if (node.isNil()) {
				str.append("NIL ").append(node.getStartLine()).append(":").append(node.getStartCol()).append("---")
						.append(node.getEndLine()).append(":").append(node.getEndCol()).append("\n");
			} else {
				str.append(node.getToken().getText()).append(' ').append(node.getStartLine()).append(":")
						.append(node.getStartCol()).append("---").append(node.getEndLine()).append(":")
						.append(node.getEndCol()).append("\n");
			}
		} else if (tree instanceof AstNode) {
			final AstNode node = (AstNode) tree;
			str.append(node.getClass().getSimpleName()).append(' ').append(node.getStartLine()).append(":")
					.append(node.getStartCol()).append("---").append(node.getEndLine()).append(":")
					.append(node.getEndCol()).append("\n");
		} else {
			str.append(tree.getClass().getSimpleName()).append('-').append(tree.getToken().getText()).append(' ')
					.append(tree.getLine()).append(":").append(tree.getCharPositionInLine()).append("---")
					.append(tree.getLine()).append(":").append(tree.getCharPositionInLine() + tree.getText().length())
					.append("\n");
		}

		final List<CommonTree> children = tree.getChildren();
		if (children != null) {
			for (final CommonTree child : children) {
				toStringAst(child, str, indent + 1);
			}
		}

		return str;
	}

	public String getNodePositionInfo() {
		return new StringBuilder().append('[').append(getStartLine()).append(':').append(getStartCol()).append(']')
				.toString();
	}

	static Token createToken(int tokenID) {
		return new TokenWithDocumentation(tokenID, ApexParser.tokenNames[tokenID]);
	}

	/**
	 * Pre-order: this node's token doc comes first, then the first doc found among the children in
	 * order.
	 */
	public String findDoc() {
		if (getToken() instanceof TokenWithDocumentation) {
			TokenWithDocumentation td = (TokenWithDocumentation) getToken();
			if (td.getDoc() != null) {
				return td.getDoc();
			}
		}
		for (AstNode child : getChildren()) {
			String doc = child.findDoc();
			if (doc != null)
				return doc;
		}
		return null;
	}

	public boolean containsError() {
		if (this instanceof ErrorNode)
			return true;
		for (AstNode child : getChildren()) {
			if (child.containsError())
				return true;
		}
		return false;
	}

}
