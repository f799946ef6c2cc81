/*
 * Models a cast expression from a javac TypeCastTree. The children are built in a fixed order, the
 * cast type first and then the operand, and type resolution depends on that order because it reads
 * the first child. Intersection casts get their own type expression, and `isIntersectionTypecast`
 * uses the same kind-name test, so the two always agree.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TypeCastTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceTypecastExpression;

class JavacTypecastExpression extends JavacExpression<TypeCastTree, JavacElement> implements SourceTypecastExpression {

    JavacTypecastExpression(TypeCastTree tree, JavacElement parent) {
        super(tree, 55, parent);
    }

    @Override
    public int getSymbolKind() {
        return 63;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        // The type must be added before the operand, because getResolvedObjectImpl takes index 0
        // as the cast type.
        List<SourceElement> operands = new ArrayList<SourceElement>();
        TypeCastTree tc = getTree();
        Tree type = tc.getType();
        if (type != null) {
            // May be an intersection type. Compare the kind by name to avoid JDK version parser version issue.
            if ("INTERSECTION_TYPE".equals(type.getKind().toString())) {
                // A cast such as (Runnable & Serializable) r has several bounds, so it is modeled
                // as one intersection expression instead of a single type expression.
                operands.add(new JavacIntersectionTypeExpression(type, this));
            } else {
                operands.add(new JavacTypeExpression(type, this));
            }
        }
        ExpressionTree expr = tc.getExpression();
        if (expr != null) {
            operands.add(JavacExpression.createExpression(expr, this));
        }
        return operands;
    }

    public boolean isIntersectionTypecast() {
        TypeCastTree tc = getTree();
        Tree type = tc.getType();
        // Compare the kind by name to avoid JDK version parser version issue.
        return type != null && "INTERSECTION_TYPE".equals(type.getKind().toString());
    }

    @Override
    protected JavaHasType getResolvedObjectImpl() {
        final TypeCastTree tc = getTree();
        final Tree type = tc.getType();
        // A non-null type means child 0 is the type expression, so a cast resolves to its target
        // type and not to its operand's type: (String) obj resolves to String whatever obj is
        // declared as.
        if (type != null) {
            return ((JavacExpression) getChildren().get(0)).getResolvedType();
        }
        return null;
    }
}
