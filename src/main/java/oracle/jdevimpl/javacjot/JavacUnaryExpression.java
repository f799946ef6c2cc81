/*
 * Models a unary expression that is built either from a javac UnaryTree or from a MemberSelectTree
 * for the qualified forms described in getResolvedObjectImpl. Either way there is exactly one
 * operand, found by the tree's kind. For a member select, the qualifier is modeled as a type
 * expression, and resolution branches on the operator code. A plain unary tree resolves to
 * whatever its operand resolves to.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.UnaryTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceUnaryExpression;

class JavacUnaryExpression extends JavacExpression<ExpressionTree, JavacElement> implements SourceUnaryExpression {

    /**
     * Constructor for ordinary unary operators; the code passed in becomes the expression code
     * read back by getConstantValue and getOperatorCode.
     */
    JavacUnaryExpression(UnaryTree tree, int code, JavacElement parent) {
        super(tree, code, parent);
    }

    @Override
    public int getSymbolKind() {
        return 64;
    }

    /**
     * Constructor for qualified forms whose tree is a member select, for example A.this or
     * Object.class.
     */
    JavacUnaryExpression(MemberSelectTree tree, int code, JavacElement parent) {
        super(tree, code, parent);
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> operands = new ArrayList<SourceElement>();
        ExpressionTree expr;
        if (this.getTree().getKind() == Tree.Kind.MEMBER_SELECT) {
            expr = ((MemberSelectTree) this.getTree()).getExpression();
        } else {
            expr = ((UnaryTree) this.getTree()).getExpression();
        }
        if (expr != null) {
            // A qualifier such as A in A.this or Object in Object.class names a type, so it is
            // wrapped as a type expression, not built through createExpression.
            if (this.getTree().getKind() == Tree.Kind.MEMBER_SELECT) {
                operands.add(new JavacTypeExpression(expr, this));
            } else {
                operands.add(JavacExpression.createExpression(expr, this));
            }
        }
        return operands;
    }

    @Override
    public Object getConstantValue() {
        int code = getExpressionCode();
        // For code 14 the value is the resolved type of operand 0 instead of a computed constant.
        if (code == 14) {
            return this.getOperandAt(0).getResolvedType();
        }
        return super.getConstantValue();
    }

    @Override
    protected JavaHasType getResolvedObjectImpl() {
        int code = getOperatorCode();
        if (this.getTree().getKind() == Tree.Kind.MEMBER_SELECT) {
            MemberSelectTree mst = (MemberSelectTree) this.getTree();
            // The qualifier is rebuilt here from the tree, not taken from the child list, so this
            // does not force the children to be built.
            SourceExpression se = JavacExpression.createExpression(mst.getExpression(), this);
            if (se == null) {
                return null;
            }
            JavaHasType resolved = se.getResolvedObject();
            if (resolved == null) {
                return null;
            }
            // We support 3 usages:
            //      1) An "instance" expression, like A.this where A is an outer type to 'this'
            //      2) A simple or qualified type for a 'super' qualifier. Ex: A.B.super
            //      3) class expressions with qualifiers, eg Object.class
            switch (code) {
                case 14:
                case 50:
                    // These are easy to handle - just return the expression itself
                    return resolved;
                // For code 49 the result is the superclass of the qualifier's resolved type, not
                // the qualifier itself.
                case 49:
                    JavaType type = resolved.getResolvedType();
                    if (type != null) {
                        // a java.lang.Object instance has no superclass, so that will return null too
                        return type.getSuperclass();
                    }
                    break;
                default:
                    assert false : "Unknown code in JavacUnaryExpression";
            }
        } else {
            // A plain unary tree returns its operand's resolved object unchanged, so -x resolves
            // through x.
            final UnaryTree ut = (UnaryTree) getTree();
            final SourceExpression expr = JavacExpression.createExpression(ut.getExpression(), this);
            return expr.getResolvedObject();
        }
        // Reached for code 49 when the qualifier has no resolved type.
        return null;
    }
}
