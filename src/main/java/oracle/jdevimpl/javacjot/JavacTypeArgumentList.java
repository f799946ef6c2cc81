package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.SourceTypeArgumentList;

/**
 * Native implementation of the SourceTypeArgumentList
 * interface.
 */
class JavacTypeArgumentList extends JavacElement<Tree, JavacElement>
                            implements SourceTypeArgumentList {
    /**
     * The list of JCExpressions that compose the arguments for this argument list.
     */
    private List<? extends Tree> trees;


    /**
     * Construct a JavacTypeArgumentList with the specified List
     * of JCExpressions and parent JavacElement.
     * @param trees The List of JCExpression for this type argument list.
     * @param parent The parent JavacElement for this source element.
     */
    JavacTypeArgumentList(List<? extends Tree> trees, JavacElement parent) {
        // No tree of its own. Offsets are searched in the parent's tokens, and children come from
        // the argument trees.
        super(null, parent);
        this.trees = trees;
    }


    /**
     * Returns the symbol kind of this element.
     * @return The symbol kind of this element.
     */
    @Override
    public int getSymbolKind() {
        return 29;
    }

    /**
     * Returns the start offset of this clause.  This includes the start of the
     * type arguments declaration.  However, it does not include any parent
     * identifiers (which are SourceTypeReference's anyway).
     * @return The start offset of this clause.
     */
    @Override
    public int getStartOffset() {
        // A value below -10 means not yet computed. Results, including -1, are cached after the
        // first search.
        if (this.startOffset < -10) {
            this.startOffset = getStartOffsetImpl();
        }
        return this.startOffset;
    }


    /**
     * Returns the start offset of this clause, searching back from the
     * first type argument for the opening token of the list.
     * @return The start offset of this clause.
     */
    private int getStartOffsetImpl() {
        // With arguments: find the first token at or after the first argument's start, then walk
        // back to the nearest 58 before it. If none is found, or the parent has no tokens, the
        // first argument's own start is returned.
        if ((trees != null) && (! trees.isEmpty())) {
            List<SourceTypeArgument> arguments = getTypeArguments();
            if (!arguments.isEmpty()) {
                int startOffset = arguments.get(0).getStartOffset();
                List<SourceToken> tokens;
                if (getParent() != null) {
                    tokens = getParent().getTokens();
                } else {
                    tokens = Collections.emptyList();
                }
                for (int x = 0; x < tokens.size(); x++) {
                    SourceToken token = tokens.get(x);
                    if (token.getTokenStart() >= startOffset) {
                        // We have reached the start
                        for (int y = x - 1; y >= 0; y--) {
                            token = tokens.get(y);
                            if (token.getTokenValue() == 58) {
                                return token.getTokenStart();
                            }
                        }
                        break;
                    }
                }
                // Uh oh, couldn't find it
                return startOffset;
            }
        }

        // No type arguments declared, look for an opening token followed
        // by a closing one with only skipped tokens in between
        List<SourceToken> tokens = getParent().getTokens();
        // With no arguments, the start is the first 58 that is followed by a 46 with only values
        // 5, 24, 25 or 26 in between. Any other token in between resets the search. Example:
        // tokens 58, 5, 46 give the start of the 58; tokens 58, 12, 46 give -1 unless a later pair
        // matches.
        SourceToken startToken = null;
        for (SourceToken token : tokens) {
            short value = token.getTokenValue();
            switch (value) {
                case 5:
                case 24:
                case 25:
                case 26:
                    // These, don't count at all!  Keep going
                    break;
                case 46:
                    if (startToken != null) {
                        return startToken.getTokenStart();
                    }
                    break;
                case 58:
                    startToken = token;
                    break;
                default:
                    startToken = null;
                    break;
            }
        }

        // Hmm, that must have not worked
        return -1;
    }

    /**
     * Returns the end offset of this clause.  This includes the end of the
     * type arguments declaration.  However, it does not include any parent
     * identifiers (which are SourceTypeReference's anyway).
     * @return The end offset of this clause.
     */
    @Override
    public int getEndOffset() {
        // Same caching as the start offset.
        if (this.endOffset < -10) {
            this.endOffset = getEndOffsetImpl();
        }
        return this.endOffset;
    }


    /**
     * Returns the end offset of this clause, searching forward from the
     * last type argument for the closing token of the list.
     * @return The end offset of this clause.
     */
    private int getEndOffsetImpl() {
        // With arguments: from the last argument's end, find the first 46, skipping values 5, 24,
        // 25 and 26. Any other token there returns the last argument's end.
        if ((trees != null) && (! trees.isEmpty())) {
            List<SourceTypeArgument> arguments = getTypeArguments();
            if (!arguments.isEmpty()) {
                int endOffset = arguments.get(arguments.size() - 1).getEndOffset();
                List<SourceToken> tokens;
                if (getParent() != null) {
                    // Two characters past the parent's end, so that a 73 or 76 whose first piece
                    // ends the parent (Shapes<T> in Comparable<Shapes<T>>) is among the tokens.
                    tokens = getTokens(getParent().getStartOffset(), getParent().getEndOffset() + 2);
                } else {
                    tokens = Collections.emptyList();
                }
                for (int x = 0; x < tokens.size(); x++) {
                    SourceToken token = tokens.get(x);
                    if (token.getTokenValue() == 73) {
                        // Split this token into two single-character closing tokens
                        int start = token.getTokenStart();
                        // The first piece replaces the token only in this local variable. The
                        // later pieces are inserted into the parent's token list right after it,
                        // so the following iterations test them. Example: a 73 at offset 20
                        // becomes 46 tokens at 20-21 and 21-22, so a list whose last argument ends
                        // at or before 20 ends at 21.
                        token = new SourceToken(start, start + 1, (short) 46);
                        SourceToken newToken = new SourceToken(start + 1, start + 2, (short) 46);
                        tokens.add(x + 1, newToken);
                    } else if (token.getTokenValue() == 76) {
                        // Split this token into three single-character closing tokens
                        int start = token.getTokenStart();
                        // A 76 at offset 20 becomes three 46 tokens at 20-21, 21-22 and 22-23.
                        token = new SourceToken(start, start + 1, (short) 46);
                        SourceToken newToken = new SourceToken(start + 1, start + 2, (short) 46);
                        tokens.add(x + 1, newToken);
                        newToken = new SourceToken(start + 2, start + 3, (short) 46);
                        tokens.add(x + 2, newToken);
                    }
                    // Only tokens at or after the last argument's end can close the list.
                    if (token.getTokenStart() >= endOffset) {
                        switch (token.getTokenValue()) {
                            // These are ok, keep going
                            case 5:
                            case 24:
                            case 25:
                            case 26:
                                break;
                            // End of the list!
                            case 46:
                                return token.getTokenEnd();
                            // Something bad happened
                            default:
                                return endOffset;
                        }
                    }
                }

                // Uh oh, couldn't find it
                return endOffset;
            }
        }

        // No type arguments declared, look for an opening token followed
        // by a closing one with only skipped tokens in between
        List<SourceToken> tokens = getParent().getTokens();
        // Same pairing as the start fallback, but returns the end of the 46 instead of the start
        // of the 58.
        SourceToken startToken = null;
        for (SourceToken token : tokens) {
            short value = token.getTokenValue();
            switch (value) {
                case 5:
                case 24:
                case 25:
                case 26:
                    // These, don't count at all!  Keep going
                    break;
                case 46:
                    if (startToken != null) {
                        return token.getTokenEnd();
                    }
                    break;
                case 58:
                    startToken = token;
                    break;
                default:
                    startToken = null;
                    break;
            }
        }

        // Hmm, that must have not worked
        return -1;

    }

    /**
     * Returns the children of this element.
     * @return The children of this element.
     */
    @Override
    protected List<SourceElement> getChildrenImpl() {
        // trees must not be null here, although the offset methods allow null.
        List<SourceElement> typeArguments = new ArrayList<SourceElement>(trees.size());
        for (Tree tree : trees) {
            typeArguments.add(new JavacTypeArgument(tree, this));
        }
        return typeArguments;
    }


    /**
     * Returns 0.
     * @return 0.
     */
    @Override
    public int getElementKind() {
        return 0;
    }


    /**
     * Returns the SourceTypeArguments of this argument list.
     * @return The SourceTypeArguments of this argument list.
     */
    @Override
    public List<SourceTypeArgument> getTypeArguments() {
        return getChildren((byte) 25);
    }

    // Implement SourceArgumentList


    /**
     * Returns this.
     * @return this.
     */
    @Override
    public JavaElement getCompiledObject() {
        return this;
    }


    /**
     * Returns 0.
     * @return 0.
     */
    @Override
    public int getModifiers() {
        return 0;
    }


    /**
     * Returns false.
     * @return false.
     */
    public boolean isFinal() {
        return false;
    }
}
