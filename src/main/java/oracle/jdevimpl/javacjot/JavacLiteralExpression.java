/*
 * Wraps a javac literal tree as a childless expression and maps its literal kind to the model's
 * token values and resolved types. Both switches treat an unlisted kind the same way as an int
 * literal. String literals resolve to java.lang.String through the JavacFile, and every other kind
 * resolves to a primitive type by index.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.LiteralTree;

import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceLiteralExpression;
import oracle.javatools.parser.java.v2.scanner.LexerLiteral;

class JavacLiteralExpression extends JavacExpression<LiteralTree, JavacElement> 
                             implements SourceLiteralExpression {
    JavacLiteralExpression(LiteralTree tree, JavacElement parent) {
        super(tree, 27, parent);
    }

    public int getSymbolKind() {
        return 56;
    }
    
    protected List<SourceElement> getChildrenImpl() {
        return Collections.emptyList();
    }

    public int getTokenValue() {
        // Each literal kind maps to a fixed token value, and kinds not listed fall to the default,
        // which matches INT_LITERAL.
        switch (getTree().getKind()) {
        case BOOLEAN_LITERAL:
            return 12;
        case CHAR_LITERAL:
            return 13;
        case DOUBLE_LITERAL:
            return 11;
        case FLOAT_LITERAL:
            return 10;
        case INT_LITERAL:
            return 8;
        case LONG_LITERAL:
            return 9;
        case NULL_LITERAL:
            return 15;
        case STRING_LITERAL:
            return 14;
        default:
            return 8;
        }
    }

    public LexerLiteral getLiteral() {
        // The constant is built from the value javac stored in the tree, not from the literal's
        // source text.
        return LexerLiteral.createConstant(getTree().getValue());
    }

    @Override
    protected JavaHasType getResolvedObjectImpl() {
        // Must stay in step with getTokenValue: it covers the same kinds and uses the same int
        // fallback for anything unlisted.
        switch (getTree().getKind()) {
        case BOOLEAN_LITERAL:
            return PrimitiveType.getPrimitiveType(0);
        case CHAR_LITERAL:
            return PrimitiveType.getPrimitiveType(2);
        case DOUBLE_LITERAL:
            return PrimitiveType.getPrimitiveType(7);
        case FLOAT_LITERAL:
            return PrimitiveType.getPrimitiveType(6);
        case INT_LITERAL:
            return PrimitiveType.getPrimitiveType(4);
        case LONG_LITERAL:
            return PrimitiveType.getPrimitiveType(5);
        case NULL_LITERAL:
            return PrimitiveType.getPrimitiveType(8);
        case STRING_LITERAL:
            return getJavacFile().getJavaType("java.lang.String");
        default:
            return PrimitiveType.getPrimitiveType(4);
        }
    }
}
