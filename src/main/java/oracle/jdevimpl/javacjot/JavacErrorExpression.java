package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ErroneousTree;

import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceErrorExpression;

/**
 * Represents the result of parsing content that does not conform to the
 * Java grammar. Rather than give up or attempt to parse around the error,
 * content is represented with the Tree class "ErroneousTree".
 */
class JavacErrorExpression extends JavacExpression<ErroneousTree, JavacElement>
                                implements SourceErrorExpression {

    JavacErrorExpression(ErroneousTree tree, JavacElement parent) {
        // Code 61 is stored in code and returned by both getOperatorCode and getExpressionCode.
        super(tree, 61, parent);
    }

    // ----------------------------------------------------------------------
    // Implementation of SourceElement
    // ----------------------------------------------------------------------

    public int getSymbolKind() {
        return 69;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        // The invalid source elements are not exposed.
        return Collections.emptyList();
    }

    // ----------------------------------------------------------------------
    // Implementation of SourceErrorExpression
    // ----------------------------------------------------------------------

    public List<SourceElement> getErrorElements() {
        // The invalid source elements are not exposed.
        return Collections.emptyList();
    }
}
