/*
 * Models an array creation expression. Its children are the element type reference when one is
 * written, followed by either the dimension expressions or the initializer list. For an
 * initializer list, the offsets come from scanning the expression's own tokens, so the list can
 * cover its delimiters and not only the elements. The expression resolves to its source type
 * reference.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.NewArrayTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.expression.SourceNewArrayExpression;

class JavacNewArrayExpression
    extends JavacExpression<NewArrayTree, JavacElement>
    implements SourceNewArrayExpression
{
    JavacNewArrayExpression(NewArrayTree tree, JavacElement parent)
    {
        super(tree, 39, parent);
    }


    public int getSymbolKind()
    {
        return 58;
    }

    @Override
    protected List<SourceElement> getChildrenImpl()
    {
        List<SourceElement> children = new ArrayList<SourceElement>();
        NewArrayTree tree = getTree();
        Tree typeTree = tree.getType();
        if (typeTree != null)
        {
            children.add(new JavacTypeReference(typeTree, this));
        }
        List<? extends ExpressionTree> dimensions = tree.getDimensions();
        // When dimensions are written, the dimension list is the last child and the token scan
        // below is skipped.
        if (!dimensions.isEmpty())
        {
            // then the initialized elements is empty:
            children.add(new JavacListExpression(dimensions,
                26, this));
            return children;
        }
        // otherwise, we have the initializers list, which will be a List
        // Expression spanning from the "{" to the "}"
        List<? extends ExpressionTree> initializers = tree.getInitializers();
        List<SourceToken> tokens = getTokens();
        int startOffset = -1;
        int endOffset = -1;
        // The start comes from the first token with value 49 and the end from the last token with
        // value 70. For example, a token starting at 14 and one ending at 20 give a list spanning
        // 14 to 20.
        for(int x = 0; x < tokens.size(); ++x)
        {
            SourceToken token = tokens.get(x);
            if (token.getTokenValue() == 49)
            {
                startOffset = token.getTokenStart();
                break;
            }
        }
        for(int x = tokens.size() - 1; x >= 0; --x)
        {
            SourceToken token = tokens.get(x);
            if (token.getTokenValue() == 70)
            {
                endOffset = token.getTokenEnd();
                break;
            }
        }
        // If either token is missing, the offsets stay -1 and the list is built without an
        // explicit range.
        if (startOffset >= 0 && endOffset > startOffset)
        {
            children.add(new JavacListExpression(initializers,
                5, this,
                startOffset, endOffset));
        }
        else
        {
            children.add(new JavacListExpression(initializers,
                5, this));
        }
        return children;
    }

    public SourceTypeReference getSourceType()
    {
        // Builds a new type reference on each call instead of reusing the child created in
        // getChildrenImpl.
        return new JavacTypeReference(getTree().getType(), this);
    }

    public void setSourceType(SourceTypeReference type)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected JavaHasType getResolvedObjectImpl()
    {
        // Resolution is delegated to that type reference.
        return getSourceType();
    }
}
